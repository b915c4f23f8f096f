/*
 * Sends Firebase Analytics events and screen views on behalf of an activity, skipping all sending
 * when the activity is null or the test-environment marker directory exists. Each of logEvent,
 * logCurrentScreen and logScreenNamed first runs isEnabled, then hands off to a private sender and
 * writes a debug line saying whether anything was sent. Screen names come either from the caller
 * or from screenNameOf, which reads the top of the support fragment back stack. The nested enums
 * hold the lowercase labels used for section names, event sources and event names.
 */
package app.support;

import timber.log.Timber;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.fragment.CategoryFragment;

public abstract class Analytics {

  /**
   * The screen label comes from the newest back-stack entry. An empty stack means the highlights
   * section. An entry whose name is CategoryFragment's class name yields, for example, "apps -
   * Games" from that fragment's title. Any other entry maps to settings.
   */
  private static String screenNameOf(AppCompatActivity appCompatActivity) {

    int count = appCompatActivity.getSupportFragmentManager().getBackStackEntryCount();

    if (count == 0) {
      return HomeSection.HIGHLIGHTS.getLabel();
    }

    switch (appCompatActivity.getSupportFragmentManager()
      .getBackStackEntryAt(count - 1)
      .getName()) {

      case "app.ui.fragment.CategoryFragment":

        // The fragment is looked up with its class name as tag, so it must have been added under
        // that tag.
        CategoryFragment categoryFragment = (CategoryFragment)
          appCompatActivity.getSupportFragmentManager()
            .findFragmentByTag(CategoryFragment.class.getName());

        return HomeSection.APPS.getLabel() + " - " + categoryFragment.getCategoryTitle();

      default:
        return HomeSection.SETTINGS.getLabel();
    }
  }

  /**
   * The public loggers rely on this single gate; the test check stats the marker directory on
   * every call.
   */
  private static boolean isEnabled(Activity activity) {

    return activity!=null && !AppConfig.isTestEnvironment();
  }

  public static void logEvent(AppCompatActivity appCompatActivity, String event, String key, String value) {

    if (isEnabled(appCompatActivity)) {

      Log.d("AppCatalogLog", "Analytics: logEvent >  event: " + event + " | key: " + key + " | value: " + value);

      sendEvent(appCompatActivity, event, key, value);

      Log.d("AppCatalogLog", "Analytics: sent");
    } else {

      Log.d("AppCatalogLog", "Analytics: not sent");
    }
  }

  public static void logCurrentScreen(AppCompatActivity appCompatActivity) {

    if (isEnabled(appCompatActivity)) {

      sendCurrentScreenView(appCompatActivity);

      Log.d("AppCatalogLog", "Analytics: sent");
    } else {

      Log.d("AppCatalogLog", "Analytics: not sent");
    }
  }

  public static void logScreenNamed(AppCompatActivity appCompatActivity, String screenName) {

    if (isEnabled(appCompatActivity)) {

      sendScreenView(appCompatActivity, screenName);

      Log.d("AppCatalogLog", "Analytics: sent");
    } else {

      Log.d("AppCatalogLog", "Analytics: not sent");
    }
  }

  private static void sendEvent(Activity appCompatActivity, String event, String key, String value) {

    // The test-environment check is repeated here, so this sender stays gated on its own.
    if (!AppConfig.isTestEnvironment()) {
      FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appCompatActivity);

      Bundle bundle = new Bundle();

      // The key "SKIP_EVENT_PARAM" means the event is logged with no parameters. Any other key is
      // sent as a single string parameter. key must be non-null, or equals throws.
      if (!key.equals("SKIP_EVENT_PARAM")) {

        bundle.putString(key, value);

        firebaseAnalytics.logEvent(event, bundle);
      } else {

        firebaseAnalytics.logEvent(event, null);
      }
      Timber.d("Analytics: sent");
    } else {
      Timber.d("Analytics: not sent");
    }
  }

  private static void sendCurrentScreenView(AppCompatActivity appCompatActivity) {

    sendScreenView(appCompatActivity, screenNameOf(appCompatActivity));
  }

  /**
   * Logs the "screen_view" event with screen_name and screen_class, where screen_class is the
   * activity's simple class name, such as "MainActivity".
   */
  private static void sendScreenView(AppCompatActivity appCompatActivity, String screenName) {

    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appCompatActivity.getApplicationContext());
    Bundle          bundle            = new Bundle();

    bundle.putString("screen_name", screenName);

    bundle.putString("screen_class", appCompatActivity.getClass().getSimpleName());

    firebaseAnalytics.logEvent("screen_view", bundle);
  }

  /**
   * Section labels that screenNameOf returns for the empty stack, the category screen prefix and
   * the default case.
   */
  public enum HomeSection {
    HIGHLIGHTS("highlights"),
    APPS("apps"),
    SETTINGS("settings");

    HomeSection(String label) {
      this.label = label;
    }

    private String label;

    public String getLabel() {
      return this.label;
    }
  }

  /**
   * Labels for where an action came from; AppCardView passes APP's "app" as the event name.
   */
  public enum AnalyticsSource {
    APP("app"),
    BANNER("banner"),
    DRAWER("drawer"),
    SETTINGS("settings"),
    MAIN_SCREEN("main screen");

    AnalyticsSource(String label) {
      this.label = label;
    }

    private String label;

    public String getLabel() {
      return this.label;
    }
  }

  public enum AnalyticsEvent{
    CLICK ("click"),
    VIDEO_INIT     ("video_init"),
    VIDEO_INIT_ERROR ("video_init_error"),
    VIDEO_ERROR ("video_error"),
    VIDEO_START    ("video_start"),
    VIDEO_CLOSE    ("video_close"),
    VIDEO_FINISH   ("video_finish");

    private String label;

    AnalyticsEvent(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }
}
