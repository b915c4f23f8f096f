/*
 * Submits a multiple-choice survey: the positive button sends the ids of the selected options,
 * removes the item from the store and closes the dialog.
 */
package app.notification;

import android.app.AlertDialog;
import android.view.View;

import br.com.quadevo.mdm.libs.android.notification.models.MDMSurveyOption;

import java.util.ArrayList;
import java.util.List;

import notification.ui.SurveyAdapter;

class SurveyMultipleSubmitListener implements View.OnClickListener {

    final SurveyDialogTask task;
    final SurveyAdapter adapter;
    final AlertDialog dialog;

    SurveyMultipleSubmitListener(
            SurveyDialogTask task, SurveyAdapter adapter, AlertDialog dialog
    ) {
        this.task = task;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // An empty selection still reports, with an empty itemIds array.
        List<String> itemIds = new ArrayList<>();

        for (MDMSurveyOption option : adapter.getSelectedOptions()) {
            itemIds.add(option.getId());
        }

        // The report runs on its own thread, so removal and dismissal don't wait for it.
        InAppManager.reportMultipleInBackground(
                task.item.getData(),
                itemIds.toArray(new String[0]),
                task.activity.getApplicationContext()
        );

        InAppManager.removeItem(
                task.item,
                task.activity.getApplicationContext()
        );

        dialog.dismiss();
    }

}
