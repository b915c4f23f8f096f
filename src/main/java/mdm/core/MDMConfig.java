/*
 * Holds the library's remotely tunable settings. A JSON response from the user's CONFIG endpoint
 * is laid over built-in defaults, stamped with the local time and written through FileStore. Every
 * static getter reloads and reparses that file on each call, and each load or apply replaces the
 * static current instance. startUpdate fetches on a background thread, and both its success and
 * error paths call scheduleUpdate. scheduleUpdate queues the next fetch for daysToUpdateConfig
 * days after lastUpdateDate. ensureScheduled is the entry point: with no stored date it fetches at
 * once, otherwise it only schedules.
 */
package mdm.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;
import app.storage.JsonSerializable;
import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.receivers.ConfigUpdateReceiver;
import br.com.quadevo.mdm.libs.android.core.services.ConfigJobService;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public final class MDMConfig implements Serializable, JsonSerializable {
  /**
   * Set before the fetch thread starts and cleared when its run method ends, so calls to
   * startUpdate made in between return without fetching.
   */
  private static boolean updating;
  private static MDMConfig current;

  /**
   * Starts from a fresh default instance, not from the stored config, so any key absent from the
   * response goes back to its default. Unknown keys are ignored. optInt keeps the default when a
   * value is not numeric and also accepts numeric strings: "3" gives 3, while "x" leaves
   * daysToUpdateConfig at 1.
   */
  private static void applyConfig(JSONObject json, Context context) {
    MDMConfig tempConfig = new MDMConfig();

    for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
      String key = iterator.next();

      switch (key) {
        case "attemptsToSendQueueItem":
          tempConfig.attemptsToSendQueueItem = json.optInt(
            key, tempConfig.attemptsToSendQueueItem);
          break;

        case "daysToExpirePushTokenForNotification":
          // The server key carries a "ForNotification" suffix that the field name lacks. toJson
          // and fromJson use the same key, so the stored file round-trips.
          tempConfig.daysToExpirePushToken = json.optInt(
            key, tempConfig.daysToExpirePushToken);
          break;

        case "daysToSendAppbehavior":
          tempConfig.daysToSendApp = json.optInt(
            key, tempConfig.daysToSendApp);
          break;

        case "daysToSendDatabehavior":
          tempConfig.daysToSendDeviceData = json.optInt(
            key, tempConfig.daysToSendDeviceData);
          break;

        case "daysToUpdateAdClusters":
          tempConfig.daysToUpdateAdClusters = json.optInt(
            key, tempConfig.daysToUpdateAdClusters);
          break;

        case "daysToUpdateConfig":
          tempConfig.daysToUpdateConfig = json.optInt(
            key, tempConfig.daysToUpdateConfig);
          break;

        case "hoursBeforeSendQueueNonWifi":
          tempConfig.hoursBeforeSendQueueNonWifi = json.optInt(
            key, tempConfig.hoursBeforeSendQueueNonWifi);
          break;

        case "hoursToCallStartAppbehavior":
          tempConfig.hoursToCallStartApp = json.optInt(
            key, tempConfig.hoursToCallStartApp);
          break;

        case "hoursToCallStartDevicebehavior":
          tempConfig.hoursToCallStartDevice = json.optInt(
            key, tempConfig.hoursToCallStartDevice);
          break;

        case "hoursToCallStartWelvofen":
          tempConfig.hoursToCallStartWelvofen = json.optInt(
            key, tempConfig.hoursToCallStartWelvofen);
          break;

        case "hoursToPostponeInAppNotification":
          tempConfig.hoursToPostponeInAppNotification = json.optInt(
            key, tempConfig.hoursToPostponeInAppNotification);
          break;

        case "metersToSendWelvofen":
          tempConfig.metersToSendWelvofen = json.optInt(
            key, tempConfig.metersToSendWelvofen);
          break;

        case "messagePermissionAppBehavior":
          tempConfig.messagePermissionAppBehavior = json.optString(
            key, tempConfig.messagePermissionAppBehavior);
          break;

        case "minutesBeforeRetryQueue":
          tempConfig.minutesBeforeRetryQueue = json.optInt(
            key, tempConfig.minutesBeforeRetryQueue);
          break;

        case "minutesToCallServiceWelvofen":
          tempConfig.minutesToCallServiceWelvofen = json.optInt(
            key, tempConfig.minutesToCallServiceWelvofen);
          break;

        case "minutesToSendActivityWelvofen":
          tempConfig.minutesToSendActivityWelvofen = json.optInt(
            key, tempConfig.minutesToSendActivityWelvofen);
          break;

        case "minutesToSendLocationWelvofen":
          tempConfig.minutesToSendLocationWelvofen = json.optInt(
            key, tempConfig.minutesToSendLocationWelvofen);
          break;

        case "minutesToStartVisitForWelvofen":
          tempConfig.minutesToStartVisitForWelvofen = json.optInt(
            key, tempConfig.minutesToStartVisitForWelvofen);
          break;

        case "negativePermissionAppBehavior":
          tempConfig.negativePermissionAppBehavior = json.optString(
            key, tempConfig.negativePermissionAppBehavior);
          break;

        case "neutralPermissionAppBehavior":
          tempConfig.neutralPermissionAppBehavior = json.optString(
            key, tempConfig.neutralPermissionAppBehavior);
          break;

        case "positivePermissionAppBehavior":
          tempConfig.positivePermissionAppBehavior = json.optString(
            key, tempConfig.positivePermissionAppBehavior);
          break;

        case "titlePermissionAppBehavior":
          tempConfig.titlePermissionAppBehavior = json.optString(
            key, tempConfig.titlePermissionAppBehavior);
          break;

        case "topBehaviorListWelvofen":
          tempConfig.topBehaviorListWelvofen = json.optInt(
            key, tempConfig.topBehaviorListWelvofen);
          break;

        case "topWifiListWelvofen":
          tempConfig.topWifiListWelvofen = json.optInt(
            key, tempConfig.topWifiListWelvofen);
          break;

        case "urlPermissionAppBehavior":
          tempConfig.urlPermissionAppBehavior = json.optString(
            key, tempConfig.urlPermissionAppBehavior);
          break;

        case "urlPrivacyPolicy":
          tempConfig.urlPrivacyPolicy = json.optString(
            key, tempConfig.urlPrivacyPolicy);
          break;
      }
    }

    // The timestamp is local apply time, not a server value. scheduleUpdate counts forward from
    // it, and its presence keeps ensureScheduled from fetching at once.
    tempConfig.lastUpdateDate = new Date();
    current = tempConfig;

    // saveConfig serializes current, so it must run after current has been replaced.
    saveConfig(context);
  }

  /**
   * Like every getter below, this reloads and reparses the stored file. A null field would fall
   * back to the value a fresh default instance holds.
   */
  public static int getDaysToExpirePushToken(Context context) {
    Integer result = loadConfig(context).daysToExpirePushToken;
    if (result == null) {
      result = (new MDMConfig()).daysToExpirePushToken;
    }
    return result;
  }

  public static int getDaysToSendApp(Context context) {
    Integer result = loadConfig(context).daysToSendApp;
    if (result == null) {
      result = (new MDMConfig()).daysToSendApp;
    }
    return result;
  }

  public static int getDaysToUpdateConfig(Context context) {
    Integer result = loadConfig(context).daysToUpdateConfig;
    if (result == null) {
      result = (new MDMConfig()).daysToUpdateConfig;
    }
    return result;
  }

  public static int getHoursBeforeRetryQueue(Context context) {
    Integer result = loadConfig(context).hoursBeforeRetryQueue;
    if (result == null) {
      result = (new MDMConfig()).hoursBeforeRetryQueue;
    }
    return result;
  }

  public static int getHoursBeforeSendQueueNonWifi(Context context) {
    Integer result = loadConfig(context).hoursBeforeSendQueueNonWifi;
    if (result == null) {
      result = (new MDMConfig()).hoursBeforeSendQueueNonWifi;
    }
    return result;
  }

  public static int getHoursToCallStartApp(Context context) {
    Integer result = loadConfig(context).hoursToCallStartApp;
    if (result == null) {
      result = (new MDMConfig()).hoursToCallStartApp;
    }
    return result;
  }

  public static int getHoursToCallStartDevice(Context context) {
    Integer result = loadConfig(context).hoursToCallStartDevice;
    if (result == null) {
      result = (new MDMConfig()).hoursToCallStartDevice;
    }
    return result;
  }

  public static int getHoursToCallStartWelvofen(Context context) {
    Integer result = loadConfig(context).hoursToCallStartWelvofen;
    if (result == null) {
      result = (new MDMConfig()).hoursToCallStartWelvofen;
    }
    return result;
  }

  /**
   * A fresh instance holds a null date, so null means nothing is stored or the stored date could
   * not be parsed. fromJson reads the date first, so a bad date also leaves every later field at
   * its default.
   */
  public static Date getLastUpdateDate(Context context) {
    Date result = loadConfig(context).lastUpdateDate;
    if (result == null) {
      result = (new MDMConfig()).lastUpdateDate;
    }
    return result;
  }

  public static int getMetersToSendWelvofen(Context context) {
    Integer result = loadConfig(context).metersToSendWelvofen;
    if (result == null) {
      result = (new MDMConfig()).metersToSendWelvofen;
    }
    return result;
  }

  /**
   * No case in applyConfig and no key in fromJson or toJson sets daysToRetryPush,
   * hoursToCallStartLocation or daysToCacheLocation, so these three getters return built-in
   * values.
   */
  public static int getDaysToRetryPush(Context context) {
    Integer result = loadConfig(context).daysToRetryPush;
    if (result == null) {
      result = (new MDMConfig()).daysToRetryPush;
    }
    return result;
  }

  public static int getHoursToCallStartLocation(Context context) {
    Integer result = loadConfig(context).hoursToCallStartLocation;
    if (result == null) {
      result = (new MDMConfig()).hoursToCallStartLocation;
    }
    return result;
  }

  public static int getDaysToCacheLocation(Context context) {
    Integer result = loadConfig(context).daysToCacheLocation;
    if (result == null) {
      result = (new MDMConfig()).daysToCacheLocation;
    }
    return result;
  }

  public static int getMinutesToSendActivityWelvofen(Context context) {
    Integer result = loadConfig(context).minutesToSendActivityWelvofen;
    if (result == null) {
      result = (new MDMConfig()).minutesToSendActivityWelvofen;
    }
    return result;
  }

  public static int getMinutesToSendLocationWelvofen(Context context) {
    Integer result = loadConfig(context).minutesToSendLocationWelvofen;
    if (result == null) {
      result = (new MDMConfig()).minutesToSendLocationWelvofen;
    }
    return result;
  }

  public static int getMinutesToStartVisitForWelvofen(Context context) {
    Integer result = loadConfig(context).minutesToStartVisitForWelvofen;
    if (result == null) {
      result = (new MDMConfig()).minutesToStartVisitForWelvofen;
    }
    return result;
  }

  /**
   * An empty string or unparsable text leaves json null, and the result is all defaults. Otherwise
   * fromJson fills fields until the first missing or mistyped key.
   */
  private static MDMConfig loadConfig(Context context) {
    JSONObject json = null;
    String jsonString = FileStore.getJson(context, MDMConfig.class);

    if (!jsonString.isEmpty()) {
      try {
        json = new JSONObject(jsonString);
      } catch (Throwable e) {
        // unreadable stored config: fall back to the defaults
      }
    }

    // Replaced on every load, so current always mirrors the most recent file read or apply.
    current = new MDMConfig();

    if (json != null)
      current.fromJson(json);

    return current;
  }

  public static int getTopBehaviorListWelvofen(Context context) {
    Integer result = loadConfig(context).topBehaviorListWelvofen;
    if (result == null) {
      result = (new MDMConfig()).topBehaviorListWelvofen;
    }
    return result;
  }

  public static int getTopWifiListWelvofen(Context context) {
    Integer result = loadConfig(context).topWifiListWelvofen;
    if (result == null) {
      result = (new MDMConfig()).topWifiListWelvofen;
    }
    return result;
  }

  /**
   * When no user is available, nothing is fetched and nothing is rescheduled, so the update chain
   * waits for the next ensureScheduled or startUpdate call.
   */
  public static void startUpdate(Context context) {
    if (updating)
      return;

    updating = true;

    final Context appContext = context.getApplicationContext();

    Thread thread = new Thread() {
      public void run() {
        try {
          JSONObject json = new JSONObject();
          MDMUser user = MdmUserService.getUser(context);

          if (user != null) {
            String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.CONFIG, context);

            HttpClient.send(context, null, url, HttpClient.HttpMethod.GET, new ResponseCallback() {
              @Override
              public void onSuccess(JSONObject response) {
                // A null response is treated as an empty object. All settings then return to their
                // defaults, with a fresh timestamp.
                applyConfig(response == null ? new JSONObject() : response, appContext);
                scheduleUpdate(appContext);
              }

              @Override
              public void onError(int code) {
                // On failure the schedule is based on the old lastUpdateDate. With a stored date
                // of 10:00 yesterday and 1 day, the target of 10:00 today may already be past, and
                // the job then becomes due at once. With no stored date the target is now plus one
                // day.
                scheduleUpdate(appContext);
              }

              @Override
              public void onFinish() {
              }
            });
          }
        } catch (Throwable throwable) {
          // Errors are only logged. Execution continues to the next statement, so the flag is
          // still cleared.
          DebugLogger.logError(new Throwable("Could not update config.", throwable), "mdm-core", Log.INFO);
        }

        updating = false;
      }
    };

    thread.start();
  }

  private static void saveConfig(Context context) {
    // Reads and writes under the MDMConfig.class key, the same one loadConfig reads, so getters
    // see the new values on their next call.
    String jsonString = current.toJson().toString();
    FileStore.writeJsonFile(context, jsonString, MDMConfig.class);
  }

  /**
   * Target time = lastUpdateDate, or now if none, plus daysToUpdateConfig days. For example, a
   * stored 10:00 on day D with the default of 1 gives 10:00 on day D+1.
   */
  public static void scheduleUpdate(Context context) {
    try {
      Date lastDate = getLastUpdateDate(context);
      Calendar nextCalendar = Calendar.getInstance();

      if (lastDate != null)
        nextCalendar.setTime(lastDate);

      // Adding to DAY_OF_MONTH rolls over into the next month or year when needed.
      nextCalendar.add(Calendar.DAY_OF_MONTH, getDaysToUpdateConfig(context));

      Intent intent = new Intent(context, ConfigUpdateReceiver.class);

      // The request code is the target time in milliseconds truncated to int, so different targets
      // yield different PendingIntents. On the JobScheduler path this intent is built but not
      // used.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(
        context, (int)nextCalendar.getTimeInMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

      // API 21 and above schedule ConfigJobService. API 19 and 20 use an exact alarm, and older
      // releases use set, which the system may deliver late.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        ComponentName jobService = new ComponentName(context, ConfigJobService.class);

        // Minimum latency and deadline are equal, so the job is due at the target time, or at once
        // when that has passed. The fixed job id replaces any earlier pending job with that id.
        long milliseconds = Math.max(0, nextCalendar.getTimeInMillis() - new Date().getTime());

        JobInfo.Builder builder = new JobInfo.Builder(ConfigJobService.JOB_ID, jobService);
        builder.setMinimumLatency(milliseconds);
        builder.setOverrideDeadline(milliseconds);

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
      } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
        // RTC_WAKEUP fires at wall-clock time and wakes the device, delivering the broadcast to
        // ConfigUpdateReceiver.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextCalendar.getTimeInMillis(), pendingIntent);
      } else {
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextCalendar.getTimeInMillis(), pendingIntent);
      }
    } catch (Throwable throwable) {
      DebugLogger.logError(new Throwable("Could not schedule config update.", throwable), "mdm-core", Log.INFO);
    }
  }

  /**
   * Starts an update when no dated config has been stored; otherwise schedules the next one.
   */
  public static void ensureScheduled(Context context) {
    // getLastUpdateDate reads the stored file, so a missing file or an unparsable date both lead
    // to an immediate fetch.
    final Context appContext = context.getApplicationContext();

    try {
      Date lastUpdateDate = getLastUpdateDate(appContext);

      if (lastUpdateDate == null)
        startUpdate(appContext);
      else
        scheduleUpdate(appContext);
    } catch (Throwable throwable) {
      DebugLogger.logError(new Throwable("Could not start MDMConfig.", throwable), "mdm-core", Log.INFO);
    }
  }

  /**
   * Null until applyConfig stamps it or fromJson parses a stored value. toJson writes it first, so
   * it must be set before saveConfig runs.
   */
  private Date lastUpdateDate = null;

  /**
   * These initial values serve both as fresh-instance defaults and as the optInt fallbacks in
   * applyConfig. Units are given by each name's prefix.
   */
  private Integer daysToUpdateConfig = 1;
  private String urlPrivacyPolicy = "https://vendor.example/politica-de-privacidade-de-dados.php";
  private Integer daysToUpdateAdClusters = 2;

  // App Behavior:
  private Integer hoursToCallStartDevice = 32;
  private Integer daysToSendDeviceData = 1;
  private Integer hoursToCallStartApp = 32;
  private Integer daysToSendApp = 7;
  private String titlePermissionAppBehavior = "Permissão de acesso ao uso";
  private String messagePermissionAppBehavior = "Para aprimorar sua experiência com ofertas de produtos e serviços mais relevantes para o seu perfil, este aplicativo pode coletar dados do seu aparelho como recursos do dispositivo e aplicativos instalados.";
  private String positivePermissionAppBehavior = "Permitir";
  private String negativePermissionAppBehavior = "Negar";
  private String neutralPermissionAppBehavior = "Saiba Mais";
  private String urlPermissionAppBehavior = "https://vendor.example/politica-de-privacidade-de-dados.php";

  // Welvofen:
  private Integer metersToSendWelvofen = 100;
  private Integer minutesToStartVisitForWelvofen = 10;
  private Integer topWifiListWelvofen = 5;
  private Integer topBehaviorListWelvofen = 5;
  private Integer minutesToCallServiceWelvofen = 1;
  private Integer hoursToCallStartWelvofen = 32;
  private Integer minutesToSendLocationWelvofen = 10;
  private Integer minutesToSendActivityWelvofen = 10;

  // Location:
  private Integer daysToCacheLocation = 5;

  // Push Notifications:
  private Integer daysToRetryPush = 1;
  private Integer hoursToCallStartLocation = 2;
  private Integer daysToExpirePushToken = 15;
  private Integer hoursToPostponeInAppNotification = 6;

  // Message Queue:
  private Integer attemptsToSendQueueItem = 1;
  private Integer hoursBeforeSendQueueNonWifi = 6;
  private Integer minutesBeforeRetryQueue = 60;
  private Integer hoursBeforeRetryQueue = 1;

  /**
   * Instances are created only inside this class, and each new one starts with all built-in
   * defaults.
   */
  private MDMConfig() { }

  /**
   * Uses strict getInt and getString in a fixed order. The first missing or mistyped key throws,
   * so fields read before it keep their stored values and later ones keep their defaults.
   */
  public void fromJson(JSONObject json) {
    try {
      // Parses with the same JsonDateFormats pattern that toJson uses to format, so a stored date
      // round-trips.
      lastUpdateDate = JsonDateFormats.createDateFormat().parse(
        json.getString("lastUpdateDate"));
      daysToUpdateConfig = json.getInt("daysToUpdateConfig");
      urlPrivacyPolicy = json.getString("urlPrivacyPolicy");
      daysToUpdateAdClusters = json.getInt("daysToUpdateAdClusters");

      hoursToCallStartDevice = json.getInt("hoursToCallStartDevicebehavior");
      daysToSendDeviceData = json.getInt("daysToSendDatabehavior");
      hoursToCallStartApp = json.getInt("hoursToCallStartAppbehavior");
      daysToSendApp = json.getInt("daysToSendAppbehavior");
      titlePermissionAppBehavior = json.getString("titlePermissionAppBehavior");
      messagePermissionAppBehavior = json.getString("messagePermissionAppBehavior");
      positivePermissionAppBehavior = json.getString("positivePermissionAppBehavior");
      negativePermissionAppBehavior = json.getString("negativePermissionAppBehavior");
      neutralPermissionAppBehavior = json.getString("neutralPermissionAppBehavior");
      urlPermissionAppBehavior = json.getString("urlPermissionAppBehavior");

      metersToSendWelvofen = json.getInt("metersToSendWelvofen");
      minutesToStartVisitForWelvofen = json.getInt("minutesToStartVisitForWelvofen");
      topWifiListWelvofen = json.getInt("topWifiListWelvofen");
      topBehaviorListWelvofen = json.getInt("topBehaviorListWelvofen");
      minutesToCallServiceWelvofen = json.getInt("minutesToCallServiceWelvofen");
      hoursToCallStartWelvofen = json.getInt("hoursToCallStartWelvofen");
      minutesToSendLocationWelvofen = json.getInt("minutesToSendLocationWelvofen");
      minutesToSendActivityWelvofen = json.getInt("minutesToSendActivityWelvofen");

      hoursToPostponeInAppNotification = json.getInt("hoursToPostponeInAppNotification");

      attemptsToSendQueueItem = json.getInt("attemptsToSendQueueItem");
      hoursBeforeSendQueueNonWifi = json.getInt("hoursBeforeSendQueueNonWifi");
      minutesBeforeRetryQueue = json.getInt("minutesBeforeRetryQueue");
      hoursBeforeRetryQueue = json.getInt("hoursBeforeRetryQueue");
      daysToExpirePushToken = json.getInt("daysToExpirePushTokenForNotification");
    } catch (Throwable throwable) {
      // The error is logged and not rethrown, so loadConfig still returns the partly filled
      // instance.
      DebugLogger.logError(throwable, "mdm-core", Log.INFO);
    }
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = new JSONObject();

    try {
      json.put("lastUpdateDate", JsonDateFormats.createDateFormat().format(lastUpdateDate));
      json.put("daysToUpdateConfig", daysToUpdateConfig);
      json.put("urlPrivacyPolicy", urlPrivacyPolicy);
      json.put("daysToUpdateAdClusters", daysToUpdateAdClusters);

      json.put("hoursToCallStartDevicebehavior", hoursToCallStartDevice);
      json.put("daysToSendDatabehavior", daysToSendDeviceData);
      json.put("hoursToCallStartAppbehavior", hoursToCallStartApp);
      json.put("daysToSendAppbehavior", daysToSendApp);
      json.put("titlePermissionAppBehavior", titlePermissionAppBehavior);
      json.put("messagePermissionAppBehavior", messagePermissionAppBehavior);
      json.put("positivePermissionAppBehavior", positivePermissionAppBehavior);
      json.put("negativePermissionAppBehavior", negativePermissionAppBehavior);
      json.put("neutralPermissionAppBehavior", neutralPermissionAppBehavior);
      json.put("urlPermissionAppBehavior", urlPermissionAppBehavior);

      json.put("metersToSendWelvofen", metersToSendWelvofen);
      json.put("minutesToStartVisitForWelvofen", minutesToStartVisitForWelvofen);
      json.put("topWifiListWelvofen", topWifiListWelvofen);
      json.put("topBehaviorListWelvofen", topBehaviorListWelvofen);
      json.put("minutesToCallServiceWelvofen", minutesToCallServiceWelvofen);
      json.put("hoursToCallStartWelvofen", hoursToCallStartWelvofen);
      json.put("minutesToSendLocationWelvofen", minutesToSendLocationWelvofen);
      json.put("minutesToSendActivityWelvofen", minutesToSendActivityWelvofen);

      json.put("hoursToPostponeInAppNotification", hoursToPostponeInAppNotification);

      json.put("attemptsToSendQueueItem", attemptsToSendQueueItem);
      json.put("hoursBeforeSendQueueNonWifi", hoursBeforeSendQueueNonWifi);
      json.put("minutesBeforeRetryQueue", minutesBeforeRetryQueue);
      json.put("hoursBeforeRetryQueue", hoursBeforeRetryQueue);
      json.put("daysToExpirePushTokenForNotification", daysToExpirePushToken);
    } catch (Throwable throwable) {
      // Keys written before a failure stay in the returned object, so a partial document can still
      // be saved.
      DebugLogger.logError(throwable, "mdm-core", Log.INFO);
    }

    return json;
  }
}
