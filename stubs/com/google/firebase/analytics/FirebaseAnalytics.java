// Stand-in for Firebase Analytics, which the registry does not serve: it keeps the collection
// switch and, while collection is on, the events logged in this process with their parameters,
// sending nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
  private static FirebaseAnalytics instance;
  private boolean collectionEnabled = true;
  private final List<String> events = new ArrayList<>();
  private final List<Bundle> params = new ArrayList<>();

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) instance = new FirebaseAnalytics();
    return instance;
  }

  public void setAnalyticsCollectionEnabled(boolean enabled) {
    collectionEnabled = enabled;
  }

  public void logEvent(String name, Bundle params) {
    if (collectionEnabled) {
      events.add(name);
      this.params.add(params);
    }
  }

  public List<String> getLoggedEvents() {
    return events;
  }

  public List<Bundle> getLoggedParams() {
    return params;
  }
}
