package app.notification;

import com.lge.appcatalog.v2.R;

/**
 * The in-app survey dialog's layout.
 */
public final class LayoutIds {

  public static final int surveyDialog = R.layout.survey_dialog;

}
