/*
 * Receives the Firebase messaging token requested by HandsManager and, only when it differs from
 * the stored one, sends it through PushNotifier and stores it, so a repeated request does not
 * resend the same token.
 */
package app.support;

import timber.log.Timber;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.remoteconfig.AppPrefs;
import app.notification.PushNotifier;

final class TokenCallback implements OnCompleteListener<String> {
    final Context context;

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            if (!token.equals(AppPrefs.getHandsToken())) {
                PushNotifier.sendToken(token, context);
                AppPrefs.setHandsToken(token);
                Timber.d("Hands token registered: %s", token);
            }
        } else {
            // Failures only log; the stored token is left unchanged, so a later request can try
            // again.
            Timber.d("Hands token registration failed. Exception: %s", String.valueOf(task.getException()));
        }

    }

    TokenCallback(Context context) {
        this.context = context;
    }
}
