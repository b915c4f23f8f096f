/*
 * Postpones or drops an in-app survey when its neutral button is pressed, then closes the dialog.
 */
package app.notification;

import android.app.AlertDialog;
import android.view.View;

import java.util.Date;

class SurveyNeutralListener implements View.OnClickListener {

    final SurveyDialogTask task;
    final AlertDialog dialog;

    SurveyNeutralListener(
            SurveyDialogTask task, AlertDialog dialog
    ) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // On the first press dateLater is null, so it is set to now and the stored copy is
        // updated. A later press on that item finds it set and removes the item.
        if (task.item.getDateLater() == null) {

            task.item.setDateLater(new Date());

            InAppManager.updateItem(task.item, task.activity.getApplicationContext());

        } else {

            InAppManager.removeItem(task.item, task.activity.getApplicationContext());

        }

        dialog.dismiss();
    }

}
