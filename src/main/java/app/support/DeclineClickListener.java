/*
 * Handles the negative button of the confirmation dialog: turns app behavior off, raises the
 * stored acceptance count by one, for example from 2 to 3, and records the current date, formatted
 * by DateUtils, as the acceptance date.
 */
package app.support;

import timber.log.Timber;

import android.content.DialogInterface;

import app.remoteconfig.AppPrefs;
import java.util.Date;

final class DeclineClickListener implements DialogInterface.OnClickListener {
    public static final DeclineClickListener instance = new DeclineClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HandsManager.setAppBehaviorEnabled(false);
        int count = AppPrefs.getHandsAcceptanceCount();
        Timber.d("<> askPermissionCustom - count from prefs %d", count);
        int newCount = count + 1;
        Timber.d("<> askPermissionCustom - accept hands count " + count + " to " + newCount);
        AppPrefs.setHandsAcceptanceCount(newCount);
        String date = DateUtils.formatDate(new Date());
        AppPrefs.setHandsAcceptanceDate(date);
    }
}
