/*
 * Holds the environment switches. Marker directories on external storage pick the server
 * environment and the test environment. The default SharedPreferences keys "server" and
 * "test_mode" pick the base URL. Every check reads the file system or preferences again on each
 * call. Only timeoutMinutes is held in memory, and it can be changed at run time.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.File;

import app.model.ServerEnvironment;
import app.remoteconfig.AppPrefs;

public final class AppConfig {

  private final static String testDirPath = Environment.getExternalStorageDirectory() + File.separator + "com.lge.appcatalog.test";
  private final static String homologDirPath = Environment.getExternalStorageDirectory() + File.separator + "com.lge.appcatalog.homolog";
  private final static String devDirPath   = Environment.getExternalStorageDirectory() + File.separator + "com.lge.appcatalog.dev";

  private static long timeoutMinutes = 5;

  /**
   * Checks the dev marker first, so it wins when both markers exist; with neither marker the
   * result is PROD. This is independent of the "server" preference that getBaseUrl reads.
   */
  public static ServerEnvironment resolveServerMode() {

    final File devFile = new File(devDirPath);

    if (devFile.exists()) return ServerEnvironment.DEV;

    final File homologFile = new File(homologDirPath);

    if (homologFile.exists()) return ServerEnvironment.HOMOLOG;

    return ServerEnvironment.PROD;
  }

  public static int getBuildNumber(Context context) {
    return AppPrefs.getCachePeriod();
  }

  /**
   * The stored server name is parsed with parseOrDefault, and PROD's name is used when the key is
   * unset. DEV and HOMOLOG return the same staging pair, and anything else returns the production
   * pair. Within each pair, test_mode only switches the port.
   */
  public static String getBaseUrl(Context context) {

    final SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(context);
    final boolean           isTestMode         = sharedPreferences.getBoolean("test_mode", false);
    final ServerEnvironment           appMode= ServerEnvironment.parseOrDefault(sharedPreferences.getString("server", ServerEnvironment.PROD.toString()));

    Log.d("AppCatalogLog", "APP_MODE: " + appMode);

    switch (appMode) {
      case DEV        : return  isTestMode ? "https://staging.catalog-server.example:8002/api/v1/store" : "https://staging.catalog-server.example:8001/api/v1/store";
      case HOMOLOG    : return  isTestMode ? "https://staging.catalog-server.example:8002/api/v1/store" : "https://staging.catalog-server.example:8001/api/v1/store";

      default       : return  isTestMode ? "https://www.catalog-server.example:8001/api/v1/store" : "https://www.catalog-server.example:8000/api/v1/store";
    }
  }

  public static ServerEnvironment getServerMode(Context context) {

    final SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(context);

    return ServerEnvironment.parseOrDefault(sharedPreferences.getString("server", ServerEnvironment.PROD.toString()));
  }

  public static boolean isTestMode(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("test_mode", false);
  }

  /**
   * Converts minutes to milliseconds. With the default of 5 this is 300000 ms. A call to
   * setTimeoutMinutes changes the result for all later callers.
   */
  public static long getTimeoutMillis() {

    return isTestEnvironment()
      ? timeoutMinutes * 60000L
      : timeoutMinutes * 60000L;
  }

  public static int getRequestTimeout() {

    return isTestEnvironment() ? 2000 : 10000; // 10000 | Default
  }

  public static int getSocketTimeout() {

    return isTestEnvironment() ? 5000 : 120000;
  }

  /**
   * The test environment is defined only by whether the marker directory exists; Analytics uses
   * this to suppress sending.
   */
  public static boolean isTestEnvironment() {
    return new File(testDirPath).exists();
  }

  /**
   * This field is static, so the new value applies process-wide.
   */
  public static void setTimeoutMinutes(long timeoutMinutes) {
    AppConfig.timeoutMinutes = timeoutMinutes;
  }
}
