/*
 * Tracks whether the app's UI is showing by combining activity lifecycle and memory-trim
 * callbacks, and reports changes to an optional listener. The first resume while in the background
 * counts as entering the foreground; every later resume is reported as onResumedAgain. Leaving is
 * detected only through TRIM_MEMORY_UI_HIDDEN, so pausing or stopping an activity changes nothing.
 * For both halves to fire, the instance has to be registered both for activity lifecycle callbacks
 * and as component callbacks.
 */
package mdm.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks,
    ComponentCallbacks2 {

  public interface ForegroundListener {
    void onForegroundEntered();
    void onForegroundLeft();
    void onResumedAgain();
  }

  private Boolean foreground;
  private Activity currentActivity;
  private ForegroundListener listener;

  public ForegroundTracker(ForegroundListener listener) {
    this.listener = listener;
    foreground = false;
    currentActivity = null;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // No other callback here clears this, so it keeps the last resumed activity until another one
    // resumes.
    currentActivity = activity;

    if (!foreground) {
      foreground = true;
      if (listener != null)
        listener.onForegroundEntered();
    } else {
      if (listener != null)
        listener.onResumedAgain();
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
  }

  @Override
  public void onLowMemory() {
  }

  @Override
  public void onTrimMemory(int level) {
    // Every other trim level is ignored. The foreground check keeps onForegroundLeft to one call
    // per visit.
    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
      if (foreground) {
        foreground = false;
        if (listener != null)
          listener.onForegroundLeft();
      }
    }
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public Boolean isForeground() {
    return foreground;
  }
}
