package com.lge.appcatalog;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Push messages as the MDM sender makes them, and the app's place in the foreground or not. */
final class Push {
  private Push() {
  }

  /**
   * Data as the sender puts it: every value is a string, so features and content go in as JSON
   * text. Title and body come from the campaign, so "c1" gives "Title c1" and "Body of c1".
   */
  static Map<String, String> message(String campaign, JSONArray features, JSONObject content) {
    Map<String, String> message = new HashMap<>();
    message.put("sender", "mdm");
    message.put("campaign", campaign);
    message.put("pushset", "set-1");
    message.put("title", "Title " + campaign);
    message.put("body", "Body of " + campaign);
    message.put("features", features.toString());
    message.put("content", content.toString());
    return message;
  }

  static JSONObject page(String url) throws JSONException {
    return new JSONObject().put("webView", new JSONObject().put("title", "Page").put("url", url));
  }

  static JSONObject survey(String type) throws JSONException {
    return new JSONObject().put("survey", new JSONObject().put("title", "Survey").put("body", "Which one?")
        .put("type", type).put("buttonPositive", "Send").put("buttonNegative", "No").put("buttonNeutral", "Later")
        .put("options", new JSONArray()
            .put(new JSONObject().put("id", "o1").put("description", "One"))
            .put(new JSONObject().put("id", "o2").put("description", "Two"))));
  }

  /**
   * Makes this app's process the only one the ActivityManager shadow lists, marked foreground or
   * cached.
   */
  static void inForeground(Context context, boolean foreground) {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.processName = context.getPackageName();
    process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
  }
}
