package br.com.quadevo.mdm.libs.android.appbehavior.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.behavior.apps.AppBehaviorManager;

/**
 * AppBehaviorManager's alarm target where jobs can't be scheduled: runs the next installed-apps sync.
 */
public class MDMAppBehaviorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppBehaviorManager.start(context.getApplicationContext());
    }
}
