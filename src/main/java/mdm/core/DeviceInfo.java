/*
 * Keeps a process-wide static snapshot of device and host-app facts for diagnostics such as
 * DebugLogger. Build values are fixed when the class loads. init, which can be called with any
 * Context, fills package data, root status, and storage and memory percentages once. It sets
 * initialized only when every step succeeds. Battery values arrive only through the public
 * setters, and init registers a BatteryStatusReceiver for battery-changed broadcasts.
 */
package mdm.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.receivers.BatteryStatusReceiver;
import com.scottyab.rootbeer.RootBeer;

public final class DeviceInfo {
  /**
   * Both percentages stay 0 until init reads them and are not refreshed afterwards.
   */
  private static int storagePercentageFree = 0;
  private static int memoryPercentageFree = 0;

  private static String libraryVersion;
  private static String packageName;
  private static String versionName;
  private static int versionCode;

  private static String systemVersion;

  private static boolean batteryKnown;
  private static boolean batteryCharging;
  private static int batteryPercentage;
  private static int batteryTemperature;

  private static String deviceCodename;
  private static String deviceModel;
  private static String deviceManufacturer;

  private static boolean rooted;

  private static boolean initialized;

  static {
    // Build constants need no Context, so they are ready before init runs, even if init never
    // succeeds.
    libraryVersion = "3.7.11";
    systemVersion = Integer.toString(Build.VERSION.SDK_INT);
    deviceManufacturer = Build.MANUFACTURER;
    deviceModel = Build.MODEL;
    deviceCodename = Build.DEVICE;
  }

  public static String getPackageName() { return packageName; }
  public static int getVersionCode() { return versionCode; }
  public static String getVersionName() { return versionName; }

  public static int getBatteryPercentage() { return batteryPercentage; }
  public static int getBatteryTemperature() { return batteryTemperature; }

  public static String getDeviceCodename() { return deviceCodename; }
  public static String getDeviceManufacturer() { return deviceManufacturer; }
  public static String getDeviceModel() { return deviceModel; }

  private static void readMemoryInfo(Context context) {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager)context.getSystemService(
      Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);

    // Dividing as doubles avoids long integer division, which would give 0. For example, 1.5 GB
    // available of 4 GB gives 37.5, and the int cast truncates that to 37.
    double availablePercentage = 100.0 *
      ((double)memoryInfo.availMem / (double)memoryInfo.totalMem);
    memoryPercentageFree = (int)availablePercentage;
  }

  public static int getMemoryPercentageFree() { return memoryPercentageFree; }

  public static String getLibraryVersion() { return libraryVersion; }

  private static void readStorageInfo() {
    StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

    long blockSize = statFs.getBlockSize();
    long totalBlocks = statFs.getBlockCount();
    long availableBlocks = statFs.getAvailableBlocks();
    // Block values are widened to long before multiplying. For example, 4096-byte blocks times
    // 7,000,000 blocks is about 28.7 billion, which would overflow an int.
    long totalSpace = blockSize * totalBlocks;
    long availableSpace = blockSize * availableBlocks;
    // For example, 2,500 of 10,000 blocks available gives 25.0, stored as 25.
    double availablePercentage = 100.0 * ((double)availableSpace / (double)totalSpace);
    storagePercentageFree = (int)availablePercentage;
  }

  public static int getStoragePercentageFree() { return storagePercentageFree; }

  public static String getSystemVersion() { return systemVersion; }

  public static boolean isBatteryCharging() { return batteryCharging; }
  public static boolean isBatteryKnown() { return batteryKnown; }
  public static boolean isRooted() { return rooted; }
  public static boolean isInitialized() { return initialized; }

  /**
   * Any one battery setter marks the battery as known, even while the other two values still hold
   * their default of 0.
   */
  public static void setBatteryCharging(boolean value) {
    batteryKnown = true;
    batteryCharging = value;
  }

  public static void setBatteryPercentage(int value) {
    batteryKnown = true;
    batteryPercentage = value;
  }

  public static void setBatteryTemperature(int value) {
    batteryKnown = true;
    batteryTemperature = value;
  }

  public static void init(Context context) {
    // After a successful run later calls return at once. After a failure initialized stays false,
    // so the next call repeats every step and registers another receiver.
    if (initialized)
      return;

    // The application context keeps the receiver registration and lookups independent of any
    // single activity's lifetime.
    Context appContext = context.getApplicationContext();

    try {
      packageName = appContext.getPackageName();
      // getPackageInfo can throw the checked NameNotFoundException. The outer catch turns that
      // into an uninitialized state, although packageName is already set.
      versionName = appContext.getPackageManager().getPackageInfo(
        appContext.getPackageName(), 0).versionName;
      versionCode = appContext.getPackageManager().getPackageInfo(
        appContext.getPackageName(), 0).versionCode;

      BroadcastReceiver batteryStatusReceiver = new BatteryStatusReceiver();
      IntentFilter batteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
      appContext.registerReceiver(batteryStatusReceiver, batteryStatusFilter);

      try {
        // The root check runs only when RootBeer can load its native library. If it cannot, or if
        // the check throws, rooted is false, so false means either not rooted or unknown.
        if (new RootBeer(appContext).canLoadNativeLibrary()) {
          rooted = new RootBeer(appContext).isRooted();
        } else {
          rooted = false;
          DebugLogger.logError(new Throwable("Cannot verify if device is rooted."), "mdm-core", Log.WARN);
        }
      } catch (Throwable e) {
        rooted = false;
        DebugLogger.logError(new Throwable("Cannot verify if device is rooted.", e), "mdm-core", Log.INFO);
      }

      // Runs after the root check. A failure here still leaves initialized false, although the
      // package and root fields are already filled.
      readStorageInfo();
      readMemoryInfo(appContext);

      initialized = true;
    } catch (Exception e) {
      initialized = false;
    }
  }
}
