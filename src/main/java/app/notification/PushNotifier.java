/*
 * Handles incoming push messages whose sender is "mdm" and keeps the device's push token and
 * opt-in in step with the server. handleMessage first fetches the Firebase token, then skips
 * duplicates and opted-out cases, stores inbox and in-app copies, records history, reports
 * delivery and shows a notification or, in the foreground, an in-app view. Token, opt-in and
 * history live in JSON files through FileStore; reports are POSTed on background threads and go to
 * MdmQueueStore on error. The processing flag lets one message be handled at a time, and
 * isOptedOut, checked by the token methods, can itself start an opt-in POST.
 */
package app.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;
import br.com.quadevo.mdm.libs.android.notification.models.MDMContent;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInAppItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMNotificationHistory;
import br.com.quadevo.mdm.libs.android.notification.models.MDMPushToken;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;
import br.com.quadevo.mdm.libs.android.notification.receivers.MDMNotificationReceiver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnSuccessListener;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import mdm.core.MDMConfig;
import mdm.core.MdmQueueStore;
import mdm.core.MdmUserService;
import mdm.core.StartCallback;

import app.storage.FileStore;
import app.network.HttpClient;
import app.network.ResponseCallback;
import app.notification.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushNotifier {

  // Guards against sending the opt-in more than once at a time
  private static Boolean optInPending = false;
  // Set while an incoming message is being handled
  private static Boolean processing = false;

  /**
   * Returns true only when the stored or newly built opt-in grants permission and carries SDK
   * version "3.7.11". Otherwise, if the version differs, a user exists and no send is pending, it
   * POSTs the opt-in and returns false; the answer is saved into the stored token only on success.
   * Example: a stored opt-in that is granted, has that version and is asked for true gives true;
   * asking for false instead builds a new opt-in and returns false.
   */
  private static boolean updateOptIn(final Context context, boolean permission) {
    try {

      MDMPushToken pushToken = loadPushToken(context);

      if (pushToken == null) {
        pushToken = new MDMPushToken();
      }

      MDMOptIn optIn = null;

      // A fresh opt-in is built only when none is stored or the requested permission differs. It
      // is not persisted here, so repeat calls rebuild it until the server accepts one.
      if (pushToken.getPushOptIn() == null ||
              pushToken.getPushOptIn().getPermission() != permission) {

        optIn = new MDMOptIn(
                "SEND_PUSH",
                permission,
                null,
                JsonDateFormats.createDateFormat().format(new Date()));
      }

      if (optIn == null) {
        optIn = pushToken.getPushOptIn();
      }

      final boolean isCurrentVersion =
              "3.7.11".equals(optIn.getSdkVersion());

      if (optIn.getPermission() && isCurrentVersion) {
        return true;
      }

      // A matching version with permission false falls through to return false without sending, so
      // a refusal already on record is not posted again.
      if (!isCurrentVersion) {

        final MDMUser user = MdmUserService.getUser(context);

        // optInPending is set here and cleared once the server has answered, or on an exception,
        // so only one opt-in is in flight at a time.
        if (user != null && !optInPending) {

          optInPending = true;

          // The version is stamped before sending, so once the success handler saves this opt-in,
          // the next call finds a matching version.
          optIn.setSdkVersion("3.7.11");

          // Final copy for the callback, so the token record stores exactly the opt-in that was
          // sent.
          final MDMOptIn optInToSend  = optIn;

          HttpClient.send(
                  context,
                  JsonDateFormats.createGson().toJson(optIn),
                  user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_OPT_IN, context),
                  HttpClient.HttpMethod.POST,
                  new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {

              MDMPushToken pushToken = loadPushToken(context);
              if (pushToken == null) pushToken = new MDMPushToken();

              pushToken.setPushOptIn(optInToSend);

              savePushToken(pushToken, context);

              // By this point the saved opt-in is granted and current, so the isOptedOut check
              // inside fetchToken lets the token registration through.
              if (permission) {
                registerToken(context);
              }
            }

            @Override
            public void onFinish() {
              optInPending = false;
            }

            @Override
            public void onError(int responseCode) {

            }
          });

        }
      }
    } catch (Exception ex) {
      // Clears the flag so an exception before or during the send does not block every later
      // attempt.
      optInPending = false;
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }

    return false;
  }

  /**
   * Reads the local opt-out preference (default false) and returns the opposite of updateOptIn
   * with the matching permission. The result is "not opted out" only when a granted, current
   * opt-in is stored, and any exception yields false. Each call can start an opt-in POST as a side
   * effect.
   */
  public static boolean isOptedOut(Context context) {

    boolean optedOut = false;

    try {

      SharedPreferences prefs = context.getSharedPreferences(
              "MDMNotificationPrefs", Context.MODE_PRIVATE);

      boolean optOut = prefs.getBoolean("MDMNotificationOptOut", false);

      optedOut = !updateOptIn(context, !optOut);

    } catch (Exception ex) {
      DebugLogger.logError(ex,"mdm-notification", Log.INFO);
    }

    return optedOut;
  }

  /**
   * Defaults to true when the preference was never written; fetchToken forwards the token to
   * sendToken only while this holds.
   */
  public static boolean isTokenAutoUpdate(Context context) {

    boolean autoUpdate = false;

    try {

      SharedPreferences prefs =
              context.getSharedPreferences("MDMNotificationPrefs", Context.MODE_PRIVATE);

      autoUpdate = prefs.getBoolean("MDMNotificationAutoUpdateToken", true);

    } catch (Exception ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }

    return autoUpdate;
  }

  /**
   * True only when a running process named like the package has foreground importance; a missing
   * ActivityManager or process list counts as background.
   */
  private static Boolean isAppInForeground(Context context) {

    ActivityManager am =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    if (am != null) {

      List<ActivityManager.RunningAppProcessInfo> runningProcesses =
              am.getRunningAppProcesses();

      if (runningProcesses == null) {
        return false;
      }

      String packageName = context.getPackageName();

      for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
        if (processInfo.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                processInfo.processName.equals(packageName)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * These intent helpers read the extras that showNotification and postNotification write under
   * the same keys.
   */
  public static Boolean hasWebViewExtra(final Intent intent) {
    return intent.hasExtra("webview_intent_key");
  }

  public static Boolean hasMdmData(final Intent intent) {
    return intent.hasExtra("data_intent_key");
  }

  /**
   * Returns null when the intent carries no such extra.
   */
  public static MDMData getMdmData(final Intent intent) {
    return (MDMData) intent.getSerializableExtra("data_intent_key");
  }

  public static MDMWebView getWebView(final Intent intent) {
    return (MDMWebView) intent.getSerializableExtra("webview_intent_key");
  }

  /**
   * Absent flag reads as false.
   */
  public static Boolean isInboxIntent(final Intent intent) {
    return intent.getBooleanExtra("is_inbox_intent_key", false);
  }

  /**
   * Sends the interaction report on its own thread so the caller is not blocked; any failure is
   * wrapped with a message and logged.
   */
  public static void reportInteraction(final MDMData data, final String actionId, final Context context) {

    new Thread() {

      @Override
      public void run() {
        try {
          sendInteractionReport(data, actionId, context);
        } catch (Throwable ex) {
          DebugLogger.logError(
                  new Throwable("Could not process interact.", ex),
                  "mdm-notification", Log.INFO);
        }
      }

    }.start();

  }

  /**
   * True only for a non-null message whose sender value is "mdm", and only while no other message
   * is being handled, so a message arriving during handling is rejected.
   */
  public static Boolean isMdmMessage(Map<String, String> message) {

    try {

      return !processing &&
              message != null &&
              message.get("sender") != null &&
              message.get("sender").equals("mdm");

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }

    return false;
  }

  /**
   * Handling waits for the Firebase token fetch. If the user service is not started, the user has
   * opted out or the fetch fails, onReady never runs and the message is dropped.
   */
  public static void handleMessage(final Map<String, String> message, final Context context) {

   fetchToken(context, new StartCallback() {
     @Override
     public void onReady() {

       try {

         // The flag is checked again because the callback runs later than the call, after other
         // messages may have started handling.
         if (message != null && !processing && isMdmMessage(message)) {

           processing = true;

           MDMData data = new MDMData(message);

           // Duplicates, matched by campaign and pushset, and messages that arrive while opted out
           // are skipped before anything is stored.
           if (!isDuplicate(data, context) && !isOptedOut(context)) {

             if (data.hasFeature(MDMData.Feature.INBOX)) {
               MDMInboxItem item = new MDMInboxItem(data);
               InboxManager.saveItem(item, context);
             }

             // The in-app copy is saved before showNotification, which looks it up by id when the
             // app is in the foreground.
             if (data.hasFeature(MDMData.Feature.INAPP)) {
               MDMInAppItem item = new MDMInAppItem(data);
               InAppManager.saveItem(item, context);
             }

             // History is written before the notification is shown, so a redelivery of the same
             // campaign and pushset is caught by isDuplicate even if showing fails.
             recordHistory(data, context);
             reportDelivery(data, context);
             showNotification(data, context);
           }
         }
       } catch (Throwable ex) {
         DebugLogger.logError(ex, "mdm-notification", Log.INFO);
       } finally {
         // Runs on every path, exceptions included, so a failed message does not leave later ones
         // rejected by isMdmMessage.
         processing = false;
       }
     }
   });

  }

  /**
   * A message counts as seen when any stored history entry has the same campaign and pushset.
   * History keeps about 30 days, so older repeats pass, and an empty history rejects nothing.
   */
  private static boolean isDuplicate(final MDMData data, final Context context) {

    MDMNotificationHistory[] history = loadHistory(context);

    for (MDMNotificationHistory item : history) {
      boolean duplicate = item.getCampaign().equals(data.getCampaign()) &&
              item.getPushset().equals(data.getPushset());
      if (duplicate) {
        return true;
      }
    }

    return false;
  }

  /**
   * On a background thread, reports the open, then marks the inbox item with the same id as read;
   * a missing or already read item is left alone.
   */
  public static void reportOpen(final MDMData data, final String actionId, final Context context) {

    new Thread() {

      @Override
      public void run() {
        try {

          sendOpenReport(data, actionId, context);

          MDMInboxItem item = InboxManager.findItemById(data.getId(), context);

          if (item != null && item.isUnread()) {
            item.setUnread(false);
            InboxManager.updateItem(item, context);
          }

        } catch (Throwable ex) {
          DebugLogger.logError(new Throwable("Could not process open.", ex),
                  "mdm-notification", Log.INFO);
        }
      }

    }.start();

  }

  /**
   * Saves and queues the token only when it is new, changed or expired; a null or empty token
   * deletes the server copy instead. The previous opt-in is carried over into the new token record
   * and sent alongside the token.
   */
  public static void sendToken(String notificationToken, final Context context) {

    if (!MdmUserService.isStarted(context) || isOptedOut(context)) {
      return;
    }

    try {

      if (notificationToken == null || notificationToken.isEmpty()) {
        deleteToken(context);
        return;
      }

      MDMPushToken pushToken = loadPushToken(context);

      if (needsTokenUpdate(pushToken, notificationToken, context)) {

        MDMOptIn pushOptIn = null;

        if (pushToken != null) {
          pushOptIn = pushToken.getPushOptIn();
        }

        pushToken = new MDMPushToken(notificationToken);

        if (pushOptIn != null) {
          pushToken.setPushOptIn(pushOptIn);
        }

        // Saved before queueing, so the next call sees this token and does not queue it again.
        savePushToken(pushToken, context);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", notificationToken);
        jsonObject.put("optIn", new JSONObject(JsonDateFormats.createGson().toJson(pushOptIn)));

        MdmQueueStore.enqueue(MDMEndpoints.NOTIFICATION_TOKEN, jsonObject.toString(),
                "POST", new Date(), context);

        Intent broadcastIntent = new Intent(context, QueueReceiver.class);
        context.getApplicationContext().sendBroadcast(broadcastIntent);

      }

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  /**
   * Runs fetchToken with no follow-up callback, so the token is sent only if auto update is on.
   */
  public static void registerToken(final Context context) {
    fetchToken(context, null);
  }

  /**
   * Asks Firebase for the instance token. Only on success does it pass the token to sendToken
   * (when auto update is on) and then run the callback, which also runs when auto update is off.
   */
  private static void fetchToken(final Context context, final StartCallback callback) {

    if (!MdmUserService.isStarted(context) || isOptedOut(context)) {
      return;
    }

    try {

      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {

        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {

          try {

            String notificationToken = instanceIdResult.getToken();

            if (isTokenAutoUpdate(context)) {
              sendToken(notificationToken, context);
            }

            if (callback != null) {
              callback.onReady();
            }

          } catch (Throwable ex) {
            DebugLogger.logError(ex, "mdm-notification", Log.INFO);
          }
        }

      });

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  /**
   * Returns true when there is no stored token or stored time, when the token text differs, or
   * when the stored time plus the configured expiry in days is already past. Example: stored at
   * day 0 with 7 days configured, a call on day 8 with the same token returns true, and one on day
   * 6 returns false.
   */
  private static boolean needsTokenUpdate(final MDMPushToken pushToken,
                                          final String notificationToken,
                                          final Context context) {

    boolean needsUpdate = true;

    boolean pushTokenIsNull = pushToken == null || pushToken.getDateTime() == null;

    if (!pushTokenIsNull) {

      Calendar updateTime = Calendar.getInstance();
      updateTime.setTime(pushToken.getDateTime());

      updateTime.add(Calendar.DATE,
              MDMConfig.getDaysToExpirePushToken(context.getApplicationContext()));

      long currentTime = new Date().getTime();
      boolean tokenHasExpired = updateTime.getTimeInMillis() < currentTime;
      boolean tokenIsDifferent = !notificationToken.equals(pushToken.getToken());

      needsUpdate = tokenHasExpired || tokenIsDifferent;
    }

    return needsUpdate;
  }

  /**
   * Overwrites the stored token with an empty one, queues a DELETE with an empty body and
   * broadcasts to QueueReceiver. It uses the same started and opt-out check as sendToken.
   */
  public static void deleteToken(final Context context) {

    if (!MdmUserService.isStarted(context) || isOptedOut(context)) {
      return;
    }

    try {

      savePushToken(new MDMPushToken(""), context);

      MdmQueueStore.enqueue(MDMEndpoints.NOTIFICATION_TOKEN, "",
              "DELETE", new Date(), context);

      Intent broadcastIntent = new Intent(context, QueueReceiver.class);
      context.getApplicationContext().sendBroadcast(broadcastIntent);

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  /**
   * Keeps only entries newer than 30 days before now, appends this message's campaign and pushset
   * and rewrites the file. Example: an entry 31 days old is dropped and one 29 days old is kept.
   */
  private static void recordHistory(final MDMData data, final Context context) {

    MDMNotificationHistory[] historyArray = loadHistory(context);

    Calendar expires = Calendar.getInstance();
    expires.add(Calendar.DATE, -30);
    long expirationTime = expires.getTimeInMillis();

    List<MDMNotificationHistory> historyList = new ArrayList<>();

    for (MDMNotificationHistory item : historyArray) {
      if (item.getDateTime().getTime() > expirationTime) {
        historyList.add(item);
      }
    }

    historyList.add(new MDMNotificationHistory(data.getCampaign(), data.getPushset()));

    saveHistory(historyList.toArray(new MDMNotificationHistory[]{}), context);
  }

  /**
   * Uses the message's own dateTime, not the current time, and queues the report only when a user
   * exists.
   */
  private static void reportDelivery(final MDMData data, final Context context) {

    JSONObject report = new JSONObject();

    try {

      SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();

      report.put("campaign", data.getCampaign());
      report.put("pushset", data.getPushset());
      report.put("dateTime", dateFormat.format(data.getDateTime()));

      MDMUser user = MdmUserService.getUser(context);

      if (user != null) {
        queueReport(report.toString(), MDMEndpoints.NOTIFICATION_DELIVER, context);
      }

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  /**
   * Same fields as the delivery report, plus itemId when an action id is given, sent to the open
   * endpoint.
   */
  private static void sendOpenReport(final MDMData data,
                                     final String actionId,
                                     final Context context) {

    JSONObject report = new JSONObject();

    try {

      SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();

      report.put("campaign", data.getCampaign());
      report.put("pushset", data.getPushset());
      report.put("dateTime", dateFormat.format(data.getDateTime()));

      if (actionId != null) {
        report.put("itemId", actionId);
      }

      MDMUser user = MdmUserService.getUser(context);

      if (user != null) {
        queueReport(report.toString(), MDMEndpoints.NOTIFICATION_OPEN, context);
      }

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  /**
   * Same as sendOpenReport except that it targets the interaction endpoint.
   */
  private static void sendInteractionReport(final MDMData data,
                                            final String actionId,
                                            final Context context) {

    JSONObject report = new JSONObject();

    try {

      SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();

      report.put("campaign", data.getCampaign());
      report.put("pushset", data.getPushset());
      report.put("dateTime", dateFormat.format(data.getDateTime()));

      if (actionId != null) {
        report.put("itemId", actionId);
      }

      MDMUser user = MdmUserService.getUser(context);

      if (user != null) {
        queueReport(report.toString(), MDMEndpoints.NOTIFICATION_INTERACTION, context);
      }

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }
  }

  // Sends the report right away; one that could not be sent waits in the queue
  private static void queueReport(final String report,
                                  final String alias,
                                  final Context context) {

    try {

      new Thread() {

        @Override
        public void run() {

          // The user is read again on the worker thread; if it is gone by then, the report is
          // dropped without logging.
          MDMUser user = MdmUserService.getUser(context);

          if (user != null) {

            // The URL is resolved from the alias at send time, and on error the alias, not the
            // URL, goes into the queue.
            String url = user.getEndpoints().getUrlByAlias(alias, context);

            HttpClient.send(context,
                    report,
                    url,
                    HttpClient.HttpMethod.POST,
                    new ResponseCallback() {
                      @Override
                      public void onSuccess(JSONObject response) {
                      }

                      @Override
                      public void onFinish() {
                      }

                      @Override
                      public void onError(int responseCode) {
                        // Only an error response queues the report and notifies QueueReceiver;
                        // success and finish need nothing.
                        MdmQueueStore.enqueue(alias, report, "POST",
                                new Date(), context);

                        Intent broadcastIntent = new Intent(context, QueueReceiver.class);
                        context.getApplicationContext().sendBroadcast(broadcastIntent);
                      }
                    });

          }
        }

      }.start();

    } catch (Throwable ex) {
      DebugLogger.logError(
              new Throwable("Could not save push report in queue.", ex),
              "mdm-notification", Log.INFO);
    }
  }

  /**
   * Writes the whole history as one JSON array, replacing the previous file, which is keyed by the
   * array class.
   */
  private static void saveHistory(final MDMNotificationHistory[] historyArray, final Context context) {

    JSONArray array = new JSONArray();

    for (MDMNotificationHistory history: historyArray) {
      array.put(history.toJson());
    }

    FileStore.writeJsonFile(context.getApplicationContext(),
            array.toString(), MDMNotificationHistory[].class);
  }

  /**
   * Writes the token record, including its opt-in, as one JSON object keyed by the MDMPushToken
   * class.
   */
  private static void savePushToken(final MDMPushToken pushToken, final Context context) {
    FileStore.writeJsonFile(context.getApplicationContext(),
            pushToken.toJson().toString(), MDMPushToken.class);
  }

  /**
   * Unparseable file content yields an empty history, and each entry that fails to parse is logged
   * and skipped so the rest still load.
   */
  private static MDMNotificationHistory[] loadHistory(final Context context) {

    List<MDMNotificationHistory> historyItems = new ArrayList<>();

    String historyJSON = FileStore.readJsonFile(context.getApplicationContext(),
            MDMNotificationHistory[].class);

    JSONArray historyJSONArray;

    try {
      historyJSONArray = new JSONArray(historyJSON);
    } catch (JSONException ex) {
      historyJSONArray = new JSONArray();
    }

    for (int i = 0; i < historyJSONArray.length(); i++) {
      try {
        JSONObject jsonItem = historyJSONArray.getJSONObject(i);
        MDMNotificationHistory history = new MDMNotificationHistory(jsonItem);
        historyItems.add(history);
      } catch (Throwable ex) {
        DebugLogger.logError(ex, "mdm-notification", Log.INFO);
      }
    }

    return historyItems.toArray(new MDMNotificationHistory[]{});
  }

  /**
   * Returns null when the file is empty or not a JSON object; callers treat null as no stored
   * token.
   */
  private static MDMPushToken loadPushToken(final Context context) {

    String pushTokenJSON = FileStore.readJsonFile(context.getApplicationContext(), MDMPushToken.class);

    if (pushTokenJSON.isEmpty()) {
      return null;
    }

    JSONObject pushTokenJSONObject;
    MDMPushToken pushToken;

    try {
      pushTokenJSONObject = new JSONObject(pushTokenJSON);
    } catch (JSONException ex) {
      return null;
    }

    pushToken = new MDMPushToken(pushTokenJSONObject);

    return pushToken;
  }

  /**
   * Needs a user with an euid. In the foreground it reports the open at once and shows the in-app
   * survey or broadcasts the web view to MDMNotificationReceiver. In the background it posts a
   * system notification only for push messages or messages without features.
   */
  private static void showNotification(final MDMData data, final Context context) {

    try {
      MDMUser user = MdmUserService.getUser(context);

      if (user == null || user.getEuid() == null) {
        return;
      }

      if (isAppInForeground(context)) {

        // No tap will come in the foreground, so the open is reported here without an action id.
        reportOpen(data, null, context);

        MDMContent content = data.getContent();

        if (data.hasFeature(MDMData.Feature.INAPP) && content.getSurvey() != null) {

          // Finds the copy that handleMessage saved just before this call.
          MDMInAppItem item = InAppManager.findItemById(data.getId(), context);
          InAppManager.showItem(item);

        } else if (content.getWebView() != null) {

          Intent intent = new Intent(context, MDMNotificationReceiver.class);

          Bundle bundle = new Bundle();
          bundle.putSerializable("webview_intent_key", content.getWebView());
          bundle.putBoolean("is_inbox_intent_key",
                  data.hasFeature(MDMData.Feature.INBOX));
          intent.putExtras(bundle);

          context.getApplicationContext().sendBroadcast(intent);
        }

      } else {

        // A message with no features list, or an empty one, is treated as push.
        if (data.hasFeature(MDMData.Feature.PUSH) ||
                data.getFeatures() == null ||
                data.getFeatures().length == 0) {

          // A non-empty gallery goes to CarouselNotification; anything else gets a plain big-text
          // notification.
          if (data.getContent() != null &&
                  data.getContent().getGallery() != null &&
                  data.getContent().getGallery().length > 0) {
            new CarouselNotification().start(data, context);
          } else {

            // Built on a worker thread so the large-icon fetch does not block the caller.
            new Thread() {

              @Override
              public void run() {

                // Channel id "handsMDM" must match the channel that postNotification creates on
                // Android O and later.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, "handsMDM")
                                .setSmallIcon(NotificationIconIds.notificationIconAlt)
                                .setAutoCancel(true)
                                .setContentTitle(data.getTitle())
                                .setContentText(data.getBody());


                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                        .bigText(data.getBody());

                notificationBuilder.setStyle(bigTextStyle);

                // A failed icon fetch is logged, and the notification is still posted without a
                // large icon.
                if (data.getIconLarge() != null) {
                  try {
                    notificationBuilder.setLargeIcon(
                            ImageLoader.fetchImage(context, data.getIconLarge(), data.getId()));
                  } catch (Throwable ex) {
                    DebugLogger.logError(ex, "mdm-notification", Log.INFO);
                  }
                }

                postNotification(data, notificationBuilder, context);

              }

            }.start();

          }
        }
      }

    } catch (Throwable ex) {
      DebugLogger.logError(ex, "mdm-notification", Log.INFO);
    }

  }

  /**
   * Posts a message's notification under the next id; a tap reaches MDMNotificationReceiver with
   * the message.
   */
  static void postNotification(final MDMData data,
                               final NotificationCompat.Builder notificationBuilder,
                               final Context context) {

    // Each post takes a new id from the counter, so notifications stack instead of replacing one
    // another.
    int notificationId = NotificationIds.nextId();

    Intent intent = new Intent(context, MDMNotificationReceiver.class);
    intent.putExtra("data_intent_key", data);

    // A request code taken from the current time keeps each PendingIntent separate, so
    // FLAG_UPDATE_CURRENT does not swap the message extra of an earlier notification. The int cast
    // truncates, but the code only needs to differ between posts.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, (int) System.currentTimeMillis(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    notificationBuilder.setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager)
            context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {

      // Channels exist only from Android O. Creating one that already exists leaves its user
      // settings unchanged, so repeating it on each post changes nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel(
                "handsMDM",
                "Message Center",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
      }

      notificationManager.notify(notificationId, notificationBuilder.build());
    }
  }

}
