package app.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * Sets the remotely configurable values to their defaults until a value is stored.
 */
public final class RemoteConfigLoader {

    private RemoteConfigLoader() {
    }

    public static void initRemoteConfig(Context context) {
        SharedPreferences prefs = AppUtils.getSharedPrefs(context);
        if (!prefs.contains(AppPrefs.CACHE_PERIOD)) {
            prefs.edit().putInt(AppPrefs.CACHE_PERIOD, AppPrefs.DEFAULT_CACHE_PERIOD).apply();
        }
    }
}
