/*
 * Callback that startMdm passes to MdmUserService; once the service reports ready it registers the
 * push token, then starts the app-behavior manager and WelvoFen, in that order.
 */
package app.support;

import timber.log.Timber;

import com.lge.appcatalog.application.MainApplication;

import app.behavior.apps.AppBehaviorManager;
import mdm.core.StartCallback;
import app.welvofen.WelvoFen;
import app.notification.PushNotifier;

final class MdmStartedListener implements StartCallback {
    public static final MdmStartedListener instance = new MdmStartedListener();

    @Override
    public final void onReady() {
        Timber.d("MDMCore started.");
        PushNotifier.registerToken(MainApplication.getInstance());
        AppBehaviorManager.start(MainApplication.getInstance());
        WelvoFen.start(MainApplication.getInstance());
    }
}
