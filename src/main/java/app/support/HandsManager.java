/*
 * Coordinates the feature's preferences with the MDM service, push-token registration and the
 * app-behavior permission. Preference flags for hands, notifications and network, plus terms
 * acceptance, gate each step. setHandsEnabled stores the flag, starts MDM through startMdm, then
 * calls syncRegistration, which either requests a token that TokenCallback stores and sends or
 * deletes the stored one. showConfirmDialog asks the user, and its two shared listeners call
 * setAppBehaviorEnabled; the single instance carries the private token helpers that the static
 * methods call.
 */
package app.support;

import timber.log.Timber;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lge.appcatalog.application.MainApplication;

import app.remoteconfig.AppPrefs;
import br.ufc.great.termsandconditionslib.TermsAndConditions;
import java.util.Map;
import app.behavior.apps.AppBehaviorManager;
import mdm.core.DebugLogger;
import mdm.core.MdmUserService;
import app.notification.PushNotifier;

public final class HandsManager {
    public static final HandsManager instance = new HandsManager();

    private HandsManager() {
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so only a button choice closes
     * it; any failure building or showing it is logged, not thrown.
     */
    public static final void showConfirmDialog(final AppCompatActivity activity, String title, String message, String positiveButton, String negativeButton) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(positiveButton, EnableClickListener.instance)
                    .setNegativeButton(negativeButton, DeclineClickListener.instance)
                    .setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface di) {
                    // The button only exists once the dialog is shown, hence the show listener.
                    Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // Gray, so the decline option looks secondary.
                    negButton.setTextColor(Color.GRAY);
                }
            });
            dialog.show();
        } catch (Exception e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }
    }

    public static final boolean isBehaviorEnabled() {
        return AppBehaviorManager.isPermissionGranted(MainApplication.getInstance());
    }

    /**
     * True only when hands and notifications are enabled and the behavior permission has not yet
     * been granted.
     */
    public static final boolean isFeatureActive() {
        boolean isBehaviorActive = AppBehaviorManager.isPermissionGranted(MainApplication.getInstance());
        return AppPrefs.isHandsEnabled() && AppPrefs.isNotificationsEnabled() && !isBehaviorActive;
    }

    private final void registerToken(Context context) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.getToken().addOnCompleteListener(new TokenCallback(context));
    }

    public static final void setHandsEnabled(boolean hands) {
        AppPrefs.setHandsEnabled(hands);
        // Disabling does not stop MDM here; syncRegistration below still removes the stored token.
        if (hands) {
            startMdm();
        }

        syncRegistration();
    }

    public static final void setAppBehaviorEnabled(boolean appBehavior) {
        // With networking disabled the call does nothing, not even recording the permission;
        // passing false records the refusal without stopping anything already running.
        if (AppPrefs.isNetworkEnabled()) {
            Timber.d("Set App Behavior enabled: " + appBehavior);
            AppBehaviorManager.setPermission(MainApplication.getInstance(), appBehavior);
            if (appBehavior) {
                AppBehaviorManager.start(MainApplication.getInstance());
            }
        }
    }

    public static final void startMdm() {
        if (AppPrefs.isNetworkEnabled()) {
            if (AppPrefs.isHandsEnabled()) {
                if (TermsAndConditions.isAccepted()) {
                    Timber.d("Starting MDMCore.");
                    MdmUserService.start(MainApplication.getInstance(), "YOUR_MDM_KEY", MdmStartedListener.instance);
                    // Requests a token only when none is stored, so an existing registration is
                    // not repeated on each start.
                    if (AppPrefs.isNotificationsEnabled() && AppPrefs.getHandsToken().length() == 0) {
                        instance.registerToken(MainApplication.getInstance());
                    }
                }
            }
        }
    }

    private final void unregisterToken(Context context) {
        // An empty stored token means nothing is registered, so the delete is skipped; clearing it
        // afterwards lets a later registration send the next token.
        if (AppPrefs.getHandsToken().length() > 0) {
            PushNotifier.deleteToken(context);
            AppPrefs.setHandsToken("");
            Timber.d("Hands token unregistered");
        }

    }

    /**
     * Repeated calls do little extra work: registering resends only a changed token, as
     * TokenCallback compares it, and unregistering is skipped when no token is stored.
     */
    public static final void syncRegistration() {
        if (AppPrefs.isHandsEnabled() && AppPrefs.isNotificationsEnabled() && TermsAndConditions.isAccepted()) {
            instance.registerToken(MainApplication.getInstance());
        } else {
            instance.unregisterToken(MainApplication.getInstance());
        }

    }

    public final void onMessageReceived(Map<String, String> data) {
        if (AppPrefs.isHandsEnabled() && AppPrefs.isNotificationsEnabled() && TermsAndConditions.isAccepted()) {
            PushNotifier.handleMessage(data, MainApplication.getInstance());
            Timber.d("Hands message received: " + data);
        }
    }

    /**
     * Sends the new token without storing it in preferences, unlike TokenCallback.
     */
    public final void onTokenRefreshed(String newToken) {
        if (AppPrefs.isHandsEnabled() && AppPrefs.isNotificationsEnabled() && TermsAndConditions.isAccepted()) {
            PushNotifier.sendToken(newToken, MainApplication.getInstance());
            Timber.d("Hands token registered: %s", newToken);
        }
    }
}
