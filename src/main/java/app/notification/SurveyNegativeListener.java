/*
 * Declining a survey removes its item from the store and closes the dialog without sending any
 * answer.
 */
package app.notification;

import android.app.AlertDialog;
import android.view.View;

class SurveyNegativeListener implements View.OnClickListener {

    final SurveyDialogTask task;
    final AlertDialog dialog;

    SurveyNegativeListener(
            SurveyDialogTask task, AlertDialog dialog
    ) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        InAppManager.removeItem(
                task.item,
                task.activity.getApplicationContext()
        );

        dialog.dismiss();
    }

}
