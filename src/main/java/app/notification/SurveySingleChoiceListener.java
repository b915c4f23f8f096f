/*
 * Answers a single-choice survey with the first option tapped: it removes the item, reports that
 * option's id in the background and closes the dialog.
 */
package app.notification;

import android.app.AlertDialog;

import br.com.quadevo.mdm.libs.android.notification.models.MDMSurveyOption;

import notification.ui.SurveyAdapter;

class SurveySingleChoiceListener implements SurveyAdapter.SurveyOptionListener {

    final SurveyDialogTask task;
    final Boolean multiple;
    final AlertDialog dialog;

    SurveySingleChoiceListener(
            SurveyDialogTask task, Boolean multiple, AlertDialog dialog
    ) {
        this.task = task;
        this.multiple = multiple;
        this.dialog = dialog;
    }

    @Override
    public void onOptionSelected(MDMSurveyOption option) {
        // Under multiple choice a tap only changes the selection, and the positive button's
        // listener submits.
        if (!multiple) {

            InAppManager.removeItem(
                    task.item,
                    task.activity.getApplicationContext()
            );

            InAppManager.reportSingleInBackground(
                    task.item.getData(),
                    option.getId(),
                    task.activity.getApplicationContext()
            );

            dialog.dismiss();
        }
    }

}
