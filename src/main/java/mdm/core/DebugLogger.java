/*
 * Produces the library's diagnostic output in two ways: logError prints one JSON line to logcat,
 * and appendToFile adds timestamped text to a file in the app's external files directory. logError
 * draws every device and app value from the static DeviceInfo fields. App, storage, memory and
 * root entries therefore appear only after DeviceInfo.init has succeeded, and battery entries only
 * after a battery setter has run. A failure while appending is passed to logError at WARN level,
 * so file errors reach logcat instead of the caller.
 */
package mdm.core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Assembles a JSON diagnostics record from the throwable and the DeviceInfo snapshot and writes it
 * to logcat at the given level.
 */
public final class DebugLogger {

  /**
   * Returns nothing and throws nothing. A failure while building or printing the record is handled
   * by the catch block at the end.
   */
  public static void logError(Throwable throwable, String moduleName, int level) {
    StringWriter stringWriter = new StringWriter();
    // Renders the whole trace, including any cause chain, into a string so it fits in a single
    // JSON value.
    throwable.printStackTrace(new PrintWriter(stringWriter));
    String stacktrace = stringWriter.toString();

    SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
    String dateCreated = dateFormat.format(new Date());

    JSONObject json = new JSONObject();

    try {
      json.put("host", "android");
      json.put("level", level);
      json.put("message", throwable.getMessage());
      json.put("dateTime", dateCreated);
      json.put("stackTrace", stacktrace);
      json.put("moduleName", moduleName);
      json.put("sdkVersion", DeviceInfo.getLibraryVersion());
      json.put("systemVersion", DeviceInfo.getSystemVersion());
      json.put("deviceManufacturer", DeviceInfo.getDeviceManufacturer());
      json.put("deviceModel", DeviceInfo.getDeviceModel());
      json.put("deviceCodename", DeviceInfo.getDeviceCodename());

      // Build-derived fields are set when DeviceInfo loads and are always written. The app, root,
      // storage and memory values exist only after a successful init, so they are left out before
      // that instead of being logged as nulls or zeros.
      if (DeviceInfo.isInitialized()) {
        json.put("appPackageName", DeviceInfo.getPackageName());
        json.put("appVersionName", DeviceInfo.getVersionName());
        json.put("appVersionCode", DeviceInfo.getVersionCode());
        // Written as the strings "true" or "false", not as JSON booleans.
        json.put("isRooted", DeviceInfo.isRooted() ? "true" : "false");
        json.put("storagePercentageFree", DeviceInfo.getStoragePercentageFree());
        json.put("memoryPercentageFree", DeviceInfo.getMemoryPercentageFree());

        // batteryKnown turns true on the first call to any battery setter. Until then all three
        // battery keys are left out.
        if (DeviceInfo.isBatteryKnown()) {
          json.put("batteryCharging", DeviceInfo.isBatteryCharging() ? "true" : "false");
          json.put("batteryPercentage", DeviceInfo.getBatteryPercentage());
          json.put("batteryTemperature", DeviceInfo.getBatteryTemperature());
        }
      }

      // level is handed straight to Log.println, so callers pass Android priority constants such
      // as Log.WARN or Log.INFO.
      Log.println(level, "VENDOR-MDM", json.toString());
    } catch (Throwable throwable2) {
      // A failure is reported only when MdmUserService.getStarted() is true; otherwise it is
      // swallowed without a trace.
      if (MdmUserService.getStarted())
        Log.e("VENDOR-MDM", "Error getting Debug Info.", throwable2);
    }
  }

  public static void logHttpRequest(String message, Context context) {
    appendToFile("log_http.txt", message, context);
  }

  /**
   * Opens the file in append mode, which creates it on first use. Each call adds one entry
   * prefixed with the current time in the JsonDateFormats pattern.
   */
  public static void appendToFile(String filename, String message, Context context) {
    try {
      SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();

      File file = new File(context.getExternalFilesDir(null), filename);
      FileOutputStream outStream = new FileOutputStream(file, true);

      // Two leading newlines leave a blank line between entries. getBytes uses the platform
      // default charset.
      String logText = "\n\n" + dateFormat.format(new Date()) + " " + message;
      try {
        outStream.write(logText.getBytes());
      } finally {
        // Closing in finally releases the stream even when the write fails. An error from close
        // itself falls through to the outer catch.
        outStream.close();
      }
    } catch (Throwable e) {
      // logError never writes files, so a failed append cannot loop back into this method.
      logError(new Throwable("Error logging HTTP request to file.", e), "mdm-core", Log.WARN);
    }
  }
}
