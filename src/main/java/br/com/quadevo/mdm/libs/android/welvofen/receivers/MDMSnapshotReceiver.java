package br.com.quadevo.mdm.libs.android.welvofen.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMBattery;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMBehavior;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMGeo;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMLocation;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMSnapshot;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMWifi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;
import mdm.core.DebugLogger;
import mdm.core.MDMConfig;
import mdm.core.MdmUserService;

/**
 * Keeps the geo snapshot, and on each broadcast from WelvoFen collects one: the last known
 * location, with the device's behaviour there (battery, headphones, Wi-Fi), which is stored and
 * sent to the geo behaviour endpoint.
 */
public class MDMSnapshotReceiver extends BroadcastReceiver {

    public static MDMSnapshot getSnapshot(Context context) {
        String json = FileStore.getJson(context, MDMSnapshot.class);
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new MDMSnapshot(new JSONObject(json));
        } catch (Throwable t) {
            return null;
        }
    }

    public static void saveSnapshot(MDMSnapshot snapshot, Context context) {
        FileStore.writeJsonFile(context, snapshot.toJson().toString(), MDMSnapshot.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                try {
                    collect(appContext);
                } catch (Throwable t) {
                    DebugLogger.logError(t, "mdm-welvofen", Log.INFO);
                } finally {
                    result.finish();
                }
            }
        }.start();
    }

    @SuppressLint("MissingPermission")
    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @SuppressLint("MissingPermission")
    private static MDMBehavior behavior(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        MDMBattery mdmBattery = null;
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            mdmBattery = new MDMBattery(scale > 0 ? level * 100 / scale : level,
                    status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
                    battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        MDMWifi connected = null;
        List<MDMWifi> available = new ArrayList<>();
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getBSSID() != null) {
                // Android quotes the SSID of the connected network; scan results don't.
                connected = new MDMWifi(info.getSSID().replaceAll("^\"(.*)\"$", "$1"), info.getBSSID(), info.getFrequency(), info.getRssi());
            }
            List<ScanResult> results = wifi.getScanResults();
            if (results != null) {
                results.sort((a, b) -> b.level - a.level);
                for (ScanResult scan : results.subList(0, Math.min(results.size(), MDMConfig.getTopWifiListWelvofen(context)))) {
                    available.add(new MDMWifi(scan.SSID, scan.BSSID, scan.frequency, scan.level));
                }
            }
        }
        return new MDMBehavior(new Date(), null, audio != null && audio.isWiredHeadsetOn(), null, mdmBattery,
                connected, available.toArray(new MDMWifi[0]));
    }

    private static void collect(final Context context) {
        MDMSnapshot snapshot = getSnapshot(context);
        MDMUser user = MdmUserService.getUser(context);
        Location location = lastKnownLocation(context);
        if (snapshot == null || !snapshot.getStarted() || user == null || location == null) {
            return;
        }
        MDMGeo geo = new MDMGeo(new MDMLocation(new Date(location.getTime()), location.getLatitude(),
                location.getLongitude(), location.getAltitude(), location.getAccuracy(), location.getSpeed()));
        geo.addBehavior(behavior(context), context);
        snapshot.setGeoLatest(geo);
        snapshot.addGeoHistory(geo);
        saveSnapshot(snapshot, context);

        HttpClient.send(context, geo.toJson().toString(), user.getEndpoints().getUrlByAlias(MDMEndpoints.GEO_BEHAVIOR, context),
                HttpClient.HttpMethod.POST, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(int code) {
                    }
                });
    }
}
