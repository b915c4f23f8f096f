package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.ufc.great.termsandconditionslib.TermsAndConditions;
import br.ufc.great.termsandconditionslib.storage.StorageKt;

import com.lge.appcatalog.activity.TermsAndConditionsActivity;
import com.lge.appcatalog.v2.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TermsServer;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

  /**
   * One server for all tests of the class.
   */
  private static TermsServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = new TermsServer().start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  private static void publish(Context app, String terms, String version) {
    String name = app.getString(R.string.app_name);
    server.publish(name, app.getPackageName(), "terms", terms, version);
    server.publish(name, app.getPackageName(), "privacy", "Privacy text", version);
  }

  /** Runs the main looper until the view shows text, while the fetch runs on its own thread. */
  private static TextView awaitText(TermsAndConditionsActivity activity) throws InterruptedException {
    // 250 rounds of 20 ms: about 5 s before failing.
    for (int i = 0; i < 250; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("termsprivacy_dialog");
      if (dialog != null && dialog.getView() != null) {
        TextView body = dialog.getView().findViewById(R.id.body_text);
        if (body.getText().length() > 0) return body;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("the terms dialog showed no text");
  }

  private static void clickTermsLink(TermsAndConditionsActivity activity) {
    TextView use = activity.findViewById(R.id.terms_and_conditions_use);
    Spanned text = (Spanned) use.getText();
    // Clicks the span on the first character of the terms label inside the disclaimer.
    int start = text.toString().indexOf(activity.getString(R.string.app_disclaimer_terms));
    text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(use);
  }

  @Test
  public void beforeConsentTheTermsLinkShowsTheServersTextAndSearchStepsThroughMatches() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    publish(app, "Alpha beta alpha gamma", "1");
    TermsAndConditionsActivity activity = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
    clickTermsLink(activity);
    TextView body = awaitText(activity);
    assertEquals("Alpha beta alpha gamma", body.getText().toString());

    View dialog = body.getRootView();
    TextView label = dialog.findViewById(R.id.footer_text);
    // The positive button opens the search.
    dialog.findViewById(R.id.positive_button).performClick();
    ((EditText) dialog.findViewById(R.id.input_text)).setText("alpha");
    shadowOf(Looper.getMainLooper()).idle();
    // Matching ignores case: "Alpha" at 0 and "alpha" at 11 make two, the first current.
    assertEquals("1/2", label.getText().toString());
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.content_scroll).getVisibility());
    // While searching the title is hidden but keeps its space.
    assertEquals(View.INVISIBLE, dialog.findViewById(R.id.title_text).getVisibility());
    // The check icon steps to the next match.
    dialog.findViewById(R.id.check_icon).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("2/2", label.getText().toString());
    Spanned highlighted = (Spanned) body.getText();
    BackgroundColorSpan mark = highlighted.getSpans(0, highlighted.length(), BackgroundColorSpan.class)[0];
    // Offset 11 is the second "alpha".
    assertEquals(11, highlighted.getSpanStart(mark));
    // Past the last match it wraps to the first.
    dialog.findViewById(R.id.check_icon).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("1/2", label.getText().toString());

    // Within a day the stored text is shown, whatever the server has now.
    publish(app, "Changed text", "2");
    TermsAndConditionsActivity again = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
    clickTermsLink(again);
    assertEquals("Alpha beta alpha gamma", awaitText(again).getText().toString());
  }

  @Test
  public void aNewVersionOnTheServerPostsANotificationAfterAcceptance() {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    SharedPreferences prefs = StorageKt.getTermsSharedPrefs(app);
    TermsAndConditions.setNetworkAllowed(true);
    TermsAndConditions.setAccepted(true);
    publish(app, "Terms", "1");
    TermsAndConditions.notifyIfNeeded();
    // The first check stores the server's version.
    assertEquals("1", prefs.getString("terms_version", null));
    // A fetch time of 0 forces a new fetch; the same version posts no notification.
    prefs.edit().putLong("fetch_time", 0L).commit();
    TermsAndConditions.notifyIfNeeded();
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

    publish(app, "Terms", "2");
    prefs.edit().putLong("fetch_time", 0L).commit();
    TermsAndConditions.notifyIfNeeded();
    // A new version posts notification 7001 with no tag.
    assertNotNull(shadowOf(notifications).getNotification(null, 7001));
  }
}
