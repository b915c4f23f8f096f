package app.notification;

import com.lge.appcatalog.v2.R;

/**
 * The views of the in-app survey dialog.
 */
public final class ResourceIds {

  public static final int surveyTitle = R.id.survey_title;
  public static final int surveyBody = R.id.survey_body;
  public static final int surveyOptions = R.id.survey_options;
  public static final int surveyAnswerText = R.id.survey_answer_text;
  public static final int surveyButtonPositive = R.id.survey_button_positive;
  public static final int surveyButtonNegative = R.id.survey_button_negative;
  public static final int surveyButtonNeutral = R.id.survey_button_neutral;

}
