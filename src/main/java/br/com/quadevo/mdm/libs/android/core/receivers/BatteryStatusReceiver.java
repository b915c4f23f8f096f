/*
 * Handles battery broadcasts by copying the charging state, level and temperature from the intent
 * extras into DeviceInfo.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.DeviceInfo;

public class BatteryStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try{

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // A missing status defaults to -1 and counts as not charging. A full or discharging
            // battery also counts as not charging.
            DeviceInfo.setBatteryCharging(status == BatteryManager.BATTERY_STATUS_CHARGING);
            DeviceInfo.setBatteryPercentage(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));

            // Reported in tenths of a degree
            int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // Integer division drops the fraction: 312 becomes 31, and a missing value of -1
            // becomes 0.
            DeviceInfo.setBatteryTemperature(temp / 10);

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

    }

}
