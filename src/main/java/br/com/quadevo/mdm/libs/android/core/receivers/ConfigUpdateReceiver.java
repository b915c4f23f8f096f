package br.com.quadevo.mdm.libs.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mdm.core.MDMConfig;

/**
 * MDMConfig's alarm target where jobs can't be scheduled: runs the config update.
 */
public class ConfigUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MDMConfig.startUpdate(context.getApplicationContext());
    }
}
