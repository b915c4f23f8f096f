/*
 * Submits a free-text survey answer when the positive button is pressed, then removes the item and
 * closes the dialog.
 */
package app.notification;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class SurveyTextSubmitListener implements View.OnClickListener {

    final EditText text;
    final SurveyDialogTask task;
    final AlertDialog dialog;

    SurveyTextSubmitListener(
            SurveyDialogTask task, EditText text, AlertDialog dialog
    ) {
        this.task = task;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // The text is sent as typed, so an empty field reports an empty string.
        InAppManager.reportTextInBackground(
                task.item.getData(),
                text.getText().toString(),
                task.activity.getApplicationContext()
        );

        InAppManager.removeItem(
                task.item,
                task.activity.getApplicationContext()
        );

        dialog.dismiss();
    }

}
