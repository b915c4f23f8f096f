/*
 * Sets up process-wide services for the app: multidex is installed in attachBaseContext, then
 * onCreate initializes libraries in a fixed order. Static fields hold the application instance,
 * the language code read from the default locale at startup, and initialized and language-changed
 * flags that other code reads and writes through static accessors. Analytics collection follows
 * the stored network-usage preference; TLS setup, a timeout derived from the build number, remote
 * config, the terms library with app name and icon, and foreground tracking follow.
 */
package com.lge.appcatalog.application;

import android.app.Application;
import android.content.Context;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.appcatalog.v2.R;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.remoteconfig.AppPrefs;
import app.remoteconfig.RemoteConfigLoader;
import app.support.AppConfig;
import app.util.AppUtils;
import app.log.AcrLogTree;
import app.notification.InAppManager;

import java.util.Locale;

import timber.log.Timber;

public final class MainApplication extends MultiDexApplication {
    private static boolean languageChanged;
    private static boolean initialized;
    public static Application instance;
    /**
     * Public and mutable; activities compare it with the current locale and overwrite it through
     * setLanguage.
     */
    public static String language;

    public static final Application getInstance() {
        return instance;
    }

    public static final String getLanguage() {
        return language;
    }

    public static final void setLanguage(String language) {
        MainApplication.language = language;
    }

    public static final boolean isInitialized() {
        return initialized;
    }

    public static final void setInitialized(boolean initialized) {
        MainApplication.initialized = initialized;
    }

    private final void initLogging() {
        Timber.plant(new AcrLogTree());
    }

    public static final boolean isLanguageChanged() {
        return languageChanged;
    }

    public static final void setLanguageChanged(boolean languageChanged) {
        MainApplication.languageChanged = languageChanged;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installing here, before onCreate, makes classes from secondary dex files loadable when
        // onCreate starts the libraries.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so getInstance returns this object for anything run
        // afterwards.
        instance = this;
        language = Locale.getDefault().getLanguage();
        this.initLogging();
        boolean isFirebaseAllowed = AppPrefs.isNetworkUsageAllowed();
        // Analytics collection is on only when the network-usage preference allows it.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(isFirebaseAllowed);
        AppUtils.installTls12(this);
        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(this));
        RemoteConfigLoader.initRemoteConfig(this);
        TermsAndConditions.Initializer initializer = new TermsAndConditions.Initializer(this);
        initializer.setAppName(getString(R.string.app_name));
        initializer.setNotificationIcon(R.drawable.ic_launcher2);
        // Started only after the app name and notification icon are set on the initializer.
        initializer.start();
        InAppManager.trackForeground(this);
    }
}
