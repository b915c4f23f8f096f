/*
 * Collects device facts, stores them in a JSON file and reports them to a backend. These facts are
 * OS level, root state, hardware names, SIM operator, accessibility features, time zone and
 * locale. startWithListener queues a listener and starts a thread; only the caller that finds no
 * start in progress loads the stored device, posts to the initialize endpoint when it is due,
 * saves the device and runs finishStart. finishStart fires every queued listener and resets the
 * shared flag. The listener installed by start calls sendDeviceUpdate. That method sends the
 * refreshed device info to the behavior endpoint on its own thread, but only for a device already
 * marked started whose info reports a change.
 */
package mdm.core;

import com.scottyab.rootbeer.RootBeer;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;

import br.com.quadevo.mdm.libs.android.core.models.MDMDevice;
import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MdmDeviceBehavior {
  /**
   * Listeners queued by start calls while a run is in progress; finishStart replaces the list with
   * a fresh one after calling them.
   */
  private static List<StartCallback> listeners = new CopyOnWriteArrayList<>();
  /**
   * True from the moment one start thread claims the run until finishStart or a caught failure
   * clears it; threads that find it set only queue their listener.
   */
  private static Boolean started = false;
  /**
   * Checked and set at the start of each update thread and cleared in that thread's finally block
   * on every exit path.
   */
  private static Boolean updating = false;

  @SuppressWarnings("MissingPermission")
  private static String getSimOperator(Context context) {
    var telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Null when the telephony service is unavailable.
    return (telephonyManager != null) ? telephonyManager.getSimOperatorName() : null;
  }

  /**
   * Each enabled service whose id ends with one of three known suffixes adds one name. Each
   * readable setting equal to 1 adds one more. Returns an empty array when the accessibility
   * manager is unavailable, because the settings checks sit inside that branch too.
   */
  private static String[] getAccessibilityFeatures(Context context) {
    List<String> features = new ArrayList<>();
    var accessibilityManager = (AccessibilityManager) context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    if (accessibilityManager != null) {
      var serviceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
      for (var service : serviceList) {
        if (service.getId().endsWith("TalkBackService")) {
          features.add("SCREEN_READER");
        } else if (service.getId().endsWith("SwitchAccessService")) {
          features.add("ASSISTIVE_CONTROL");
        } else if (service.getId().endsWith("SelectToSpeakService")) {
          features.add("SPEAK_SELECTION");
        }
      }
      boolean captioningEnabled = false;
      try {
        // getInt without a default throws when the key is absent; the catch leaves the feature
        // off.
        int accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_captioning_enabled");
        captioningEnabled = accessibilityEnabled == 1;
      } catch (Exception ignore) {
      }
      if (captioningEnabled) {
        features.add("CAPTIONING");
      }
      boolean magnificationEnabled = false;
      try {
        int magnificationSetting = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_display_magnification_enabled");
        magnificationEnabled = magnificationSetting == 1;
      } catch (Exception ignore) {
      }
      if (magnificationEnabled) {
        features.add("DISPLAY_MAGNIFICATION");
      }
      boolean colorCorrectionEnabled = false;
      try {
        int accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_display_daltonizer_enabled");
        colorCorrectionEnabled = accessibilityEnabled == 1;
      } catch (Exception ignore) {
      }
      if (colorCorrectionEnabled) {
        features.add("COLOR_CORRECTION");
      }
      boolean enableLargeText = false;
      try {
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        // Only a scale above 1.0 counts, so the default scale of exactly 1.0 adds nothing.
        enableLargeText = config.fontScale > 1.0f;
      } catch (Exception ignore) {
      }
      if (enableLargeText) {
        features.add("LARGE_TEXT");
      }
      boolean enableAudioDescription = false;
      try {
        // This read passes a default of 0, so a missing key means off rather than an exception.
        int accessibilityEnabled = Settings.System.getInt(context.getContentResolver(), "master_mono", 0);
        enableAudioDescription = accessibilityEnabled == 1;
      } catch (Exception ignore) {
      }
      if (enableAudioDescription) {
        features.add("MONO_AUDIO");
      }
    }

    return features.toArray(new String[0]);
  }

  /**
   * Returns null only when nothing is stored. Unparseable content is logged, and the device is
   * then built from an empty JSONObject.
   */
  private static MDMDevice loadDevice(Context context) {
    var storeJson = FileStore.readJsonFile(context, MDMDevice.class);
    if (storeJson.isEmpty()) {
      return null;
    }

    JSONObject json = new JSONObject();
    try {
      json = new JSONObject(storeJson);
    } catch (Throwable throwable) {
      DebugLogger.logError(throwable, "mdm-devicebehavior", Log.INFO);
    }
    return new MDMDevice(json);
  }

  private static MDMDevice fillDeviceInfo(MDMDevice device, Context context) {
    var platform = "ANDROID";
    var osVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
    boolean rooted = false;

    try {
      // If RootBeer cannot load its native library, rooted stays false and a warning is logged
      // rather than running the check.
      if (new RootBeer(context).canLoadNativeLibrary()) {
        rooted = new RootBeer(context).isRooted();
      }  else {
        DebugLogger.logError(
                new Throwable("Cannot verify if device is rooted."),
                "mdm-devicebehavior",
                Log.WARN);
      }

    } catch (Throwable throwable) {
      DebugLogger.logError(
          new Throwable("Cannot verify if device is rooted.", throwable),
          "mdm-devicebehavior",
          Log.INFO);
    }

    final var manufacturer = android.os.Build.MANUFACTURER;
    final var model = android.os.Build.MODEL;
    final var codename = android.os.Build.DEVICE;
    final var simOperator = MdmDeviceBehavior.getSimOperator(context);
    final var accessibilityFeatures = MdmDeviceBehavior.getAccessibilityFeatures(context);
    // Display name followed by ", " and the zone ID.
    var timezoneName = TimeZone.getDefault().getDisplayName();
    timezoneName += ", " + TimeZone.getDefault().getID();
    final var language = Locale.getDefault().toString();
    // Writes the fresh values into the same object and returns it. sendDeviceUpdate then asks
    // isUpdated on the result to decide whether to send.
    device.updateDeviceInfo(
        platform,
        osVersion,
        rooted,
        manufacturer,
        model,
        codename,
        simOperator,
        accessibilityFeatures,
        timezoneName,
        language);

    return device;
  }

  /**
   * Overwrites the stored device file with the full JSON of this object.
   */
  private static void saveDevice(MDMDevice device, Context context) {
    var stringJson = device.toJson().toString();
    FileStore.writeJsonFile(context, stringJson, MDMDevice.class);
  }

  /**
   * Uses a default listener that sends a behavior update once the start run has finished.
   */
  public static void start(final Context context) {
    startWithListener(
        context,
        new StartCallback() {
          @Override
          public void onReady() {
            sendDeviceUpdate(context);
          }
        });
  }

  /**
   * The listener is always queued before the started check. A caller that arrives during a run is
   * therefore answered by that run's finishStart rather than starting a second one.
   */
  public static void startWithListener(final Context context, final StartCallback listener) {
    new Thread() {
      @Override
      public void run() {
        try {
          synchronized (MdmDeviceBehavior.class) {
            listeners.add(listener);
            // A joining thread returns here; its listener waits in the shared list.
            if (MdmDeviceBehavior.started) return;
            MdmDeviceBehavior.started = true;
          }

          // Getting current device.
          var device = loadDevice(context);
          if (device == null) {
            device = new MDMDevice();
          }

          // Checking if first time initialize device or every configured number of hours.
          var shouldInit = device.getDateStart() == null;
          if (!shouldInit) {
            var dateStart = Calendar.getInstance();
            dateStart.setTime(device.getDateStart());
            dateStart.add(
                Calendar.HOUR_OF_DAY,
                MDMConfig.getHoursToCallStartDevice(context.getApplicationContext()));
            // Example: with a stored start at 10:00 and a configured 24 hours, initialization is
            // due again only after 10:00 the next day.
            shouldInit = dateStart.getTimeInMillis() < (new Date()).getTime();
          }

          // Getting start Url to initialize device.
          var user = MdmUserService.getUser(context);
          // A device that is not due, or an app with no stored user, skips the backend;
          // finishStart still releases queued listeners.
          if (!shouldInit || user == null) {
            // Nothing to initialize: the listeners that joined still get their turn.
            finishStart();
            return;
          }
          // The initialize endpoint comes from the stored user's endpoint list.
          final var urlInit = user.getEndpoints().getUrlByAlias(MDMEndpoints.DEVICE_INITIALIZE, context);

          // Mark the start date before asking the backend.
          device.setDateStart(new Date());

          // Ask for device start to mdm-backend.
          final var changedDevice = device;
          // The POST carries no body. onSuccess marks the device started and onError clears it.
          // onFinish saves the device and releases the listeners, so the saved state reflects
          // whichever of those callbacks ran.
          HttpClient
              .send(
                  context,
                  null,
                  urlInit,
                  HttpClient.HttpMethod.POST,
                  new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                      changedDevice.setStarted(true);
                    }

                    @Override
                    public void onFinish() {
                      // Updating date of start.
                      saveDevice(changedDevice, context);

                      finishStart();
                    }

                    @Override
                    public void onError(int code) {
                      // A 400 keeps the new start date, so the next attempt waits the configured
                      // hours. Any other error code clears the date, so the next start retries at
                      // once.
                      if (code != 400) {
                        changedDevice.setDateStart(null);
                      }
                      changedDevice.setStarted(false);
                    }
                  });
        } catch (Throwable throwable) {
          // Lets a later call start again. Queued listeners stay in the list until some later run
          // reaches finishStart.
          MdmDeviceBehavior.started = false;
          DebugLogger.logError(
              new Throwable("Could not start MDMDeviceBehavior.", throwable),
              "mdm-devicebehavior",
              Log.INFO);
        }
      }
    }.start();
  }

  /**
   * Calls the callbacks of other mdm classes, then lets the next start run; holds the class lock
   * that start queues under, so no listener is lost in between.
   */
  private static synchronized void finishStart() {
    // Runs each listener on this thread while holding the class lock. A slow onReady delays every
    // start call that is waiting to queue.
    for (StartCallback nextListener : listeners) {
      if (nextListener != null) nextListener.onReady();
    }
    // Swapping in a new list, rather than clearing the old one, leaves any list an iterator still
    // holds untouched.
    MdmDeviceBehavior.listeners = new CopyOnWriteArrayList<StartCallback>();
    MdmDeviceBehavior.started = false;
  }

  /**
   * Does nothing until the device has been started by the backend and its refreshed info reports a
   * change.
   */
  private static void sendDeviceUpdate(final Context context) {
    (new Thread() {
      @Override
      public void run() {
        try {
          if (MdmDeviceBehavior.updating) return;
          MdmDeviceBehavior.updating = true;

          var device = MdmDeviceBehavior.loadDevice(context);
          // Devices the initialize call has not accepted are never reported.
          if (device == null || !device.getStarted()) {
            return;
          }
          var changedDevice = MdmDeviceBehavior.fillDeviceInfo(device, context);
          // Skips the request when the refreshed values report no change.
          if (!changedDevice.isUpdated()) {
            return;
          }

          // Getting Url to send device behavior.
          var user = MdmUserService.getUser(context);
          // Without a stored user there is no endpoint list to send to.
          if (user == null) return;
          var urlUpdate = user.getEndpoints().getUrlByAlias(MDMEndpoints.DEVICE_BEHAVIOR, context);

          // Send device update to mdm-backend.
          HttpClient
              .send(
                  context,
                  device.toJson().toString(),
                  urlUpdate,
                  HttpClient.HttpMethod.POST,
                  new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                      // Only a successful send persists the refreshed info. After a failure the
                      // file keeps its previous content.
                      FileStore.writeJsonFile(
                          context, changedDevice.toJson().toString(), MDMDevice.class);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onError(int code) {}
                  });
        } catch (Throwable throwable) {
          DebugLogger.logError(throwable, "mdm-devicebehavior", Log.INFO);

        } finally {
          // Also runs when the thread leaves early, including the return taken because the flag
          // was already set.
          MdmDeviceBehavior.updating = false;
        }
      }
    }).start();
  }
}
