package com.lge.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import org.json.JSONException;

import java.lang.reflect.Field;

import br.com.quadevo.mdm.libs.android.core.models.MDMNewQueue;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;
import app.network.RequestManager;
import app.notification.PushNotifier;
import mdm.core.MdmQueueStore;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.storage.FileStore;
import standin.MdmServer;

/** The state that a successful MDM start leaves: a started user whose endpoints are the stand-in's. */
final class Mdm {
  /**
   * Holds only static helpers.
   */
  private Mdm() {
  }

  /**
   * Arguments come in pairs of key and request name. Each key maps to MdmServer.URL followed by
   * the name; for example, section("config", "config") gives {"config": URL + "config"}. An odd
   * number of arguments throws ArrayIndexOutOfBoundsException. The name is what tests pass to
   * getRequests.
   */
  private static JSONObject section(String... keysAndAliases) throws JSONException {
    JSONObject section = new JSONObject();
    for (int i = 0; i < keysAndAliases.length; i += 2) {
      section.put(keysAndAliases[i], MdmServer.URL + keysAndAliases[i + 1]);
    }
    return section;
  }

  /**
   * Registers Wi-Fi as connected or disconnected. Tests that need no Wi-Fi hardware at all set the
   * info to null directly.
   */
  static void setWifi(Context context, boolean connected) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
  }

  /**
   * Sets a private static boolean field to false. The field must be static, because the target
   * passed to set is null.
   */
  private static void clear(Class<?> owner, String flag) throws ReflectiveOperationException {
    Field field = owner.getDeclaredField(flag);
    field.setAccessible(true);
    field.set(null, false);
  }

  /**
   * Also empties the event queue, clears the in-flight flags of the queue and of push and cancels
   * the requests still in flight: a test can end before a request's answer is delivered, and
   * Robolectric keeps the app's static state from test to test, so the answer would reach the next
   * test, while a fresh process would start with all of it clear.
   */
  static void storeStartedUser(Context context) throws Exception {
    // A filter that always matches cancels every queued and in-flight request.
    RequestManager.getInstance(context).getRequestQueue().cancelAll(request -> true);
    clear(QueueReceiver.class, "running");
    clear(PushNotifier.class, "optInPending");
    clear(PushNotifier.class, "processing");
    MdmQueueStore.setQueue(new MDMNewQueue(), context);
    // Every endpoint the SDK calls points at the same server, under the names the tests look
    // requests up by.
    JSONObject endpoints = new JSONObject()
        .put("config", section("config", "config"))
        .put("device", section("initialize", "deviceInitialize", "behavior", "deviceBehavior"))
        .put("app", section("initialize", "appInitialize", "installed", "appInstalled", "optIn", "appOptIn"))
        .put("data", section("behavior", "dataBehavior"))
        .put("geo", section("initialize", "geoInitialize", "behavior", "welvoFen", "live", "geoLive", "optIn", "geoOptIn"))
        .put("notification", section("token", "notificationToken", "deliver", "notificationDeliver",
            "open", "notificationOpen", "interaction", "notificationInteraction", "inBoxStatus", "notificationInboxStatus",
            "inBoxShare", "notificationInboxShare", "inBoxDelete", "notificationInboxDelete", "inAppSingle", "notificationInAppSingle",
            "inAppMultiple", "notificationInAppMultiple", "inAppText", "notificationInAppText", "optIn", "notificationOptIn"));
    JSONObject user = new JSONObject()
        .put("startedDate", "2026-01-01T00:00:00+00:00")
        .put("advertisingId", "ad-id-1")
        .put("appId", "app-id-1")
        .put("euid", "euid-1")
        .put("started", true)
        .put("startedSdkVersion", "3.7.11")
        .put("startedAppVersion", "2.0")
        .put("endpoints", endpoints);
    FileStore.writeJsonFile(context, user.toString(), MDMUser.class);
  }
}
