/*
 * Registers the app user with a backend and keeps the result in an MDMUser record stored as JSON.
 * start queues a listener, and on a worker thread the first caller runs syncWithBackend. That
 * method decides whether a start request is due, posts it, stores the response and reports whether
 * the user is started. The decision uses the stored user, the advertising id, the decrypted app id
 * and the SDK and app versions. On a started result, the callback marks the service started and
 * schedules the config. It also starts MdmDeviceBehavior and fires every queued listener. Then the
 * listener list and the starting flag reset whatever the result.
 */
package mdm.core;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.crypto.RsaDecryptor;
import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class MdmUserService {
  /**
   * In-memory flag set after a successful start and cleared by stop; it is separate from the
   * persisted flag that isStarted reads.
   */
  private static Boolean started = false;
  /**
   * True while a start run is in progress; other start calls only add their listener.
   */
  private static Boolean starting = false;
  private static List<StartCallback> listeners = new CopyOnWriteArrayList<>();

  /**
   * Returns the empty string when the lookup throws.
   */
  public static String getAdvertisingId(final Context context) {
    var advertisingId = "";
    try {
      advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    } catch (Exception ignore) {
    }
    return advertisingId;
  }

  /**
   * Null when nothing is stored or the stored text is not valid JSON.
   */
  public static MDMUser getUser(Context context) {
    var json = FileStore.getJson(context, MDMUser.class);
    JSONObject jsonObject = null;
    if (!json.isEmpty()) try {
      jsonObject = new JSONObject(json);
    } catch (Throwable ignored) {
    }
    return (jsonObject != null) ? new MDMUser(jsonObject) : null;
  }

  public static Boolean getStarted() {
    return started;
  }

  public static Boolean isStarted(Context context) {
    var user = getUser(context);
    return (user == null) ? false : user.isStarted();
  }

  /**
   * Clears the in-memory flag and the stored start state and euid. It then runs syncWithBackend
   * with a null app id and a callback that ignores the result.
   */
  public static void stop(Context context) {
    started = false;
    var user = getUser(context);
    if (user != null) {
      user.setStarted(false);
      user.setStartedDate(null);
      user.setEuid(null);
      FileStore.writeJsonFile(context, user.toJson().toString(), MDMUser.class);
    }
    syncWithBackend(
        context,
        null,
        new ResultCallback() {
          @Override
          public void onResult(boolean isStarted) {}
        });
  }

  private static void syncWithBackend(
      final Context context, final String appId, final ResultCallback listener) {
    var currentUser = getUser(context);
    final var advertisingId = getAdvertisingId(context);
    // The comparisons below treat a decrypted value equal to the argument as a failure; two nulls
    // also compare equal.
    final var currentAppId = RsaDecryptor.decrypt(context, appId);

    // If user does not exist and cannot be created, then stop.
    if (currentUser == null) {
      // Without a stored user, a new one is created only when an advertising id is available and
      // decryption changed the app id. Otherwise the result is false.
      if (TextUtils.isEmpty(advertisingId)
          || TextUtils.equals(currentAppId, appId)) {
        listener.onResult(false);
        return;
      } else {
        currentUser = new MDMUser();
        currentUser.setStarted(false);
        currentUser.setStartedDate(null);
        currentUser.setAdvertisingId(advertisingId);
        currentUser.setAppId(currentAppId);
      }
    }

    // There must be some advertising id, either stored or fresh.
    if (TextUtils.isEmpty(currentUser.getAdvertisingId()) && TextUtils.isEmpty(advertisingId)) {
      listener.onResult(false);
      return;
    }
    // Prefers the fresh id and falls back to the stored one.
    final var newAdvertisingId =
        (TextUtils.isEmpty(advertisingId)) ? currentUser.getAdvertisingId() : advertisingId;

    if (TextUtils.equals(currentAppId, appId)) {
      listener.onResult(false);
      return;
    }
    // An empty decrypted id falls back to the stored app id.
    final var newAppId = TextUtils.isEmpty(currentAppId) ? currentUser.getAppId() : currentAppId;

    try {
      // Sync with mdm-backend the first time, a day after an unsuccessful start, or after a change.
      boolean isTimeToSync = currentUser.getStartedDate() == null;
      if (!isTimeToSync) {
        if (!currentUser.isStarted()) {
          final var dayAfterStartedDate = Calendar.getInstance();
          dayAfterStartedDate.setTime(currentUser.getStartedDate());
          dayAfterStartedDate.add(Calendar.DATE, 1);
          final var currentDate = new Date();
          // Example: an unstarted user whose start date is noon becomes due again only after noon
          // the following day.
          isTimeToSync = dayAfterStartedDate.getTimeInMillis() < currentDate.getTime();

        } else if (!TextUtils.equals(currentUser.getAdvertisingId(), newAdvertisingId)
            || !TextUtils.equals(currentUser.getStartedSdkVersion(), "3.7.11")
            || !TextUtils.equals(
                currentUser.getStartedAppVersion(),
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)) {
          // A started user is resent when the advertising id changes, when the stored SDK version
          // differs from the constant, or when the app's versionName differs.
          isTimeToSync = true;
        }
      }

      if (!isTimeToSync) {
        // Not due: reports the stored state without a request.
        listener.onResult(currentUser.isStarted());
        return;
      }

      final var urlStart = StartUrl.initUrl;

      final var data = new JSONObject();
      data.put("advertisingId", newAdvertisingId);
      data.put("appId", newAppId);
      data.put("platform", "ANDROID");
      data.put("sdkVersion", "3.7.11");
      data.put(
          "appVersion",
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

      final var body = data.toString();
      final var mdmUser = currentUser;

      // Mark the start date to avoid multiple calls to start.
      currentUser.setStarted(false);
      // Setting started to false before the request means a response without euid leaves the user
      // unstarted, so the one-day retry applies.
      currentUser.setStartedDate(new Date());

      HttpClient
          .send(
              context,
              body,
              urlStart,
              HttpClient.HttpMethod.POST,
              new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                  try {
                    // Only a non-empty euid counts as success. Otherwise the user keeps started
                    // false and the new date.
                    if (response.has("euid")
                        && response.getString("euid") != null
                        && !response.getString("euid").isEmpty()) {
                      mdmUser.setStarted(true);
                      mdmUser.setStartedSdkVersion("3.7.11");
                      mdmUser.setStartedAppVersion(
                          context
                              .getPackageManager()
                              .getPackageInfo(context.getPackageName(), 0)
                              .versionName);
                      mdmUser.setEuid(response.getString("euid"));
                      mdmUser.setAdvertisingId(newAdvertisingId);
                      mdmUser.setAppId(newAppId);
                      if (response.has("endpoints")) {
                        // Endpoints are parsed with the shared Gson date pattern; a response
                        // without them stores an empty MDMEndpoints.
                        var gson = JsonDateFormats.createGson();
                        var endpoints =
                            gson.fromJson(
                                response.getJSONObject("endpoints").toString(),
                                MDMEndpoints.class);
                        mdmUser.setEndpoints(endpoints);
                      } else {
                        mdmUser.setEndpoints(new MDMEndpoints());
                      }
                    }
                  } catch (Throwable e) {
                    DebugLogger.logError(e, "mdm-core", Log.INFO);
                  }
                }

                @Override
                public void onFinish() {
                  // Persists the user and reports its state; this callback is the only place the
                  // request path calls the listener.
                  FileStore.writeJsonFile(
                      context,
                      mdmUser.toJson().toString(),
                      MDMUser.class);
                  listener.onResult(mdmUser.isStarted());
                }

                // Errors leave the user as prepared above: unstarted, with today's start date.
                @Override
                public void onError(int code) {}
              });
    } catch (Throwable throwable) {
      // Failures such as package lookup or JSON errors are logged here, and the listener is not
      // called on this path.
      DebugLogger.logError(throwable, "mdm-core", Log.INFO);
    }
  }

  /**
   * DeviceInfo.init runs on the worker thread before queueing, for every caller.
   */
  public static void start(
      final Context context, final String appId, final StartCallback listener) {
    new Thread() {
      public void run() {
        try {
          DeviceInfo.init(context);

          synchronized (MdmUserService.class) {
            listeners.add(listener);
            // A caller arriving during a run returns; its listener waits in the shared list.
            if (MdmUserService.starting) return;
            MdmUserService.starting = true;
          }

          syncWithBackend(
              context,
              appId,
              new ResultCallback() {
                @Override
                public void onResult(boolean isStarted) {
                  // Holds the lock that start queues under, so no caller joins between the calls
                  // below and the reset.
                  synchronized (MdmUserService.class) {
                    // Listeners fire only on a started result; otherwise they are dropped by the
                    // reset below.
                    if (isStarted) {
                      MdmUserService.started = true;
                      MDMConfig.ensureScheduled(context);

                      // Configure device level mdm.
                      MdmDeviceBehavior.start(context);

                      // Call callbacks of other mdm classes.
                      for (StartCallback nextListener : listeners) {
                        if (nextListener != null) nextListener.onReady();
                      }
                    }

                    // Replaces the list instead of clearing it, and reopens start for the next
                    // caller.
                    MdmUserService.listeners = new CopyOnWriteArrayList<StartCallback>();
                    MdmUserService.starting = false;
                  }
                }
              });
        } catch (Throwable throwable) {
          DebugLogger.logError(
              new Throwable("Could not ask backend permission to start service.", throwable),
              "mdm-core",
              Log.INFO);
        }
      }
    }.start();
  }

  /**
   * Receives whether the user ended up started after a sync.
   */
  public interface ResultCallback {
    void onResult(boolean isStarted);
  }
}
