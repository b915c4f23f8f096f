package app.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import br.ufc.great.termsandconditionslib.storage.StorageKt;

import com.lge.appcatalog.application.MainApplication;

import app.util.AppUtils;

/**
 * The app's stored flags and values. Network use follows the consent that the terms library
 * stores; the rest lives in the app's own preferences.
 */
public final class AppPrefs {

    static final String CACHE_PERIOD = "cache_period";
    static final int DEFAULT_CACHE_PERIOD = 5;
    private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String HANDS_ENABLED = "hands_enabled";
    private static final String HANDS_TOKEN = "hands_token";
    private static final String HANDS_ACCEPTANCE_COUNT = "hands_acceptance_count";
    private static final String HANDS_ACCEPTANCE_DATE = "hands_acceptance_date";

    private AppPrefs() {
    }

    private static Context context() {
        return MainApplication.getInstance();
    }

    private static SharedPreferences prefs() {
        return AppUtils.getSharedPrefs(context());
    }

    public static boolean isNetworkUsageAllowed() {
        return StorageKt.getTermsSharedPrefs(context()).getBoolean("is_network_allowed", false);
    }

    public static boolean isNetworkEnabled() {
        return isNetworkUsageAllowed();
    }

    public static boolean isNotificationsEnabled() {
        return prefs().getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    public static void setNotificationsEnabled(boolean enabled) {
        prefs().edit().putBoolean(NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public static boolean isHandsEnabled() {
        return prefs().getBoolean(HANDS_ENABLED, true);
    }

    public static void setHandsEnabled(boolean enabled) {
        prefs().edit().putBoolean(HANDS_ENABLED, enabled).apply();
    }

    public static String getHandsToken() {
        return prefs().getString(HANDS_TOKEN, "");
    }

    public static void setHandsToken(String token) {
        prefs().edit().putString(HANDS_TOKEN, token).apply();
    }

    public static int getHandsAcceptanceCount() {
        return prefs().getInt(HANDS_ACCEPTANCE_COUNT, 0);
    }

    public static void setHandsAcceptanceCount(int count) {
        prefs().edit().putInt(HANDS_ACCEPTANCE_COUNT, count).apply();
    }

    public static void setHandsAcceptanceDate(String date) {
        prefs().edit().putString(HANDS_ACCEPTANCE_DATE, date).apply();
    }

    /**
     * Minutes that cached catalog content stays fresh.
     */
    public static int getCachePeriod() {
        return prefs().getInt(CACHE_PERIOD, DEFAULT_CACHE_PERIOD);
    }
}
