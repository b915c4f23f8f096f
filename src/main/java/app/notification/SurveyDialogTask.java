/*
 * Builds and shows the survey dialog for one in-app item; InAppManager posts it to the activity's
 * UI thread. It fills the title and body, then shows either a text field or an option list,
 * depending on the survey's answer type. Each visible button gets a listener that holds this task
 * and reads item and activity from it to report, update the store and dismiss. A failure while
 * building is logged, and no dialog appears.
 */
package app.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.notification.models.MDMInAppItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMSurvey;

import mdm.core.DebugLogger;
import notification.ui.SurveyAdapter;

final class SurveyDialogTask implements Runnable {

    /**
     * Read by the listener classes to report and remove this item.
     */
    final MDMInAppItem item;
    final Activity activity;

    SurveyDialogTask(MDMInAppItem item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final MDMSurvey survey = item.getData().getContent().getSurvey();

            final View view = activity.getLayoutInflater().inflate(LayoutIds.surveyDialog, null);

            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setView(view).create();

            final Button buttonPositive = view.findViewById(ResourceIds.surveyButtonPositive);

            // The positive button is made visible only when it has a label, but its click handler
            // is attached below either way.
            if (survey.getButtonPositive() != null) {
                buttonPositive.setVisibility(View.VISIBLE);
                buttonPositive.setText(survey.getButtonPositive());
            }

            // A TEXT survey submits what is typed in the EditText, and the option list stays
            // hidden.
            if (survey.getAnswerType().equals(MDMSurvey.AnswerType.TEXT)) {

                final EditText editText = view.findViewById(ResourceIds.surveyAnswerText);
                editText.setVisibility(View.VISIBLE);

                buttonPositive.setOnClickListener(new SurveyTextSubmitListener(
                        SurveyDialogTask.this, editText, alertDialog
                ));

            } else {
                // Every non-TEXT type uses the option list. Only MULTIPLE allows several picks;
                // any other type is single choice, where a tap answers at once.
                final Boolean multiple = survey.getAnswerType().equals(MDMSurvey.AnswerType.MULTIPLE);

                final SurveyAdapter adapter = new SurveyAdapter(
                        survey.getSurveyOptions(), multiple,
                        new SurveySingleChoiceListener(SurveyDialogTask.this, multiple, alertDialog), activity
                );

                final RecyclerView recyclerView = view.findViewById(ResourceIds.surveyOptions);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));

                // Under multiple choice, the positive button sends the adapter's current
                // selection.
                buttonPositive.setOnClickListener(new SurveyMultipleSubmitListener(
                        SurveyDialogTask.this, adapter, alertDialog
                ));
            }

            // Negative and neutral buttons appear only when the survey gives them a label.
            if (survey.getButtonNegative() != null) {
                final Button buttonNegative = view.findViewById(ResourceIds.surveyButtonNegative);
                buttonNegative.setVisibility(View.VISIBLE);
                buttonNegative.setText(survey.getButtonNegative());
                buttonNegative.setOnClickListener(new SurveyNegativeListener(
                        SurveyDialogTask.this, alertDialog
                ));
            }

            if (survey.getButtonNeutral() != null) {
                final Button buttonNeutral = view.findViewById(ResourceIds.surveyButtonNeutral);
                buttonNeutral.setVisibility(View.VISIBLE);
                buttonNeutral.setText(survey.getButtonNeutral());
                buttonNeutral.setOnClickListener(new SurveyNeutralListener(
                        SurveyDialogTask.this, alertDialog
                ));
            }

            final TextView textTitle = view.findViewById(ResourceIds.surveyTitle);
            textTitle.setText(survey.getTitle());

            final TextView textDescription = view.findViewById(ResourceIds.surveyBody);
            textDescription.setText(survey.getBody());

            try {
                // If clearing the window background fails, the failure is ignored and the dialog
                // is still shown.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            } catch (Throwable ignored) {
            }

            alertDialog.show();

        } catch (Throwable e) {
            // Nothing was reported or removed before this point, so the item stays stored.
            DebugLogger.logError(new Throwable("Could not save push report in queue.", e), "mdm-inapp", Log.INFO);
        }
    }

}
