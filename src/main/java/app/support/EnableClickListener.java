/*
 * Positive dialog button handler: turns app behavior on, which also starts it when networking is
 * enabled.
 */
package app.support;

import android.content.DialogInterface;

final class EnableClickListener implements DialogInterface.OnClickListener {
    public static final EnableClickListener instance = new EnableClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HandsManager.setAppBehaviorEnabled(true);
    }
}
