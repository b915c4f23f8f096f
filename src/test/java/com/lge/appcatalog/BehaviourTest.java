package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.appbehavior.activities.MDMAppbehaviorActivity;
import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMInstalledApps;
import br.com.quadevo.mdm.libs.android.appbehavior.services.SyncJobService;
import br.com.quadevo.mdm.libs.android.welvofen.receivers.MDMSnapshotReceiver;

import com.lge.appcatalog.v2.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;

import app.behavior.apps.AppBehaviorManager;
import app.storage.FileStore;
import app.welvofen.WelvoFen;
import standin.MdmServer;

@RunWith(RobolectricTestRunner.class)
public class BehaviourTest {

  private MdmServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = new MdmServer().start();
    app = RuntimeEnvironment.getApplication();
    Mdm.storeStartedUser(app);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * The apk holds `size` zero bytes, so the file length equals `size`. The version name becomes
   * "1.2000" for a size of 2000, and the first install is 1000 ms before `updated`.
   */
  private void install(String packageName, long size, long updated) throws Exception {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.versionName = "1." + size;
    info.firstInstallTime = updated - 1000;
    info.lastUpdateTime = updated;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    File apk = File.createTempFile(packageName, ".apk");
    // The cast limits `size` to int range.
    java.nio.file.Files.write(apk.toPath(), new byte[(int) size]);
    info.applicationInfo.publicSourceDir = apk.getPath();
    info.applicationInfo.sourceDir = apk.getPath();
    shadowOf(app.getPackageManager()).installPackage(info);
    // A MAIN/LAUNCHER activity makes the package count as a launcher app. Without it, the package
    // is not in the list that is sent.
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }

  /**
   * Parses the body of the most recent request. It throws if the list is empty, so callers wait
   * for a request first.
   */
  private static JSONObject lastBody(java.util.List<MdmServer.Request> requests) throws Exception {
    return new JSONObject(requests.get(requests.size() - 1).body);
  }

  @Test
  public void grantingAppBehaviourSendsTheOptInThenTheLauncherAppsAndTheScheduledSyncRuns() throws Exception {
    install("org.example.notes", 2000, 1_700_000_000_000L);
    AppBehaviorManager.setPermission(app, true);
    // Once the list upload has arrived, the opt-in and initialize requests are already recorded.
    Await.until(() -> !server.getRequests("appInstalled").isEmpty());
    assertTrue(lastBody(server.getRequests("appOptIn")).getBoolean("permission"));
    assertEquals(1, server.getRequests("appInitialize").size());
    assertEquals("POST", server.getRequests("appInstalled").get(0).method);
    assertTrue(server.getRequests("appInstalled").get(0).body.contains("org.example.notes"));
    // The sync is only checked as scheduled, not run; it is started by hand further down.
    Await.until(() -> !((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
    assertTrue(AppBehaviorManager.isPermissionGranted(app));

    // A newly installed app is added to the stored list.
    install("org.example.maps", 300, 1_700_000_000_000L);
    // The uid given here is the same one put in EXTRA_UID on the broadcast.
    shadowOf(app.getPackageManager()).setNameForUid(10123, "org.example.maps");
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.example.maps"))
        .putExtra(Intent.EXTRA_UID, 10123));
    Await.until(() -> FileStore.readJsonFile(app, MDMInstalledApps.class).contains("org.example.maps"));

    // An event while the permission is off is dropped, and the next one after it is back is handled.
    AppBehaviorManager.setPermission(app, false);
    Await.until(() -> server.getRequests("appOptIn").size() == 2);
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:org.example.maps")));
    // A condition that is already true runs the looper once, so the removal broadcast is delivered
    // while the permission is still off.
    Await.until(() -> true);
    AppBehaviorManager.setPermission(app, true);
    Await.until(() -> AppBehaviorManager.isPermissionGranted(app));
    install("org.example.chat", 200, 1_700_000_000_000L);
    shadowOf(app.getPackageManager()).setNameForUid(10124, "org.example.chat");
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:org.example.chat"))
        .putExtra(Intent.EXTRA_UID, 10124));
    Await.until(() -> FileStore.readJsonFile(app, MDMInstalledApps.class).contains("org.example.chat"));

    // A week later the app was removed; the scheduled sync marks it and sends the list again.
    shadowOf(app.getPackageManager()).deletePackage("org.example.notes");
    // Both stored dates are set to a fixed past instant and written back through the same store,
    // so the sync sees an old list.
    JSONObject stored = new JSONObject(FileStore.readJsonFile(app, MDMInstalledApps.class));
    stored.put("dateStart", "2026-01-01T00:00:00+00:00").put("dateSync", "2026-01-01T00:00:00+00:00");
    FileStore.writeJsonFile(app, stored.toString(), MDMInstalledApps.class);
    // This calls the job directly, with null parameters, instead of waiting for the scheduler.
    Robolectric.buildService(SyncJobService.class).create().get().onStartJob(null);
    Await.until(() -> server.getRequests("appInstalled").size() == 2);
    // The second upload is a PUT of the whole list, not a new POST.
    assertEquals("PUT", server.getRequests("appInstalled").get(1).method);
    JSONArray apps = new JSONArray(server.getRequests("appInstalled").get(1).body);
    boolean marked = false;
    // The removed package stays in the list and carries an "uninstall" key; it is not dropped.
    for (int i = 0; i < apps.length(); i++) {
      JSONObject one = apps.getJSONObject(i);
      if (one.getString("packageName").equals("org.example.notes")) marked = one.has("uninstall");
    }
    assertTrue(marked);
  }

  @Test
  public void theAppBehaviourScreenListsSortsAndOpensTheApps() throws Exception {
    // The sizes 5000 and 100 give the two apps clearly different apk lengths for the size sort.
    install("org.example.big", 5000, 1_700_000_000_000L);
    install("org.example.small", 100, 1_600_000_000_000L);
    AppBehaviorManager.setPermission(app, true);
    Await.until(() -> !server.getRequests("appInstalled").isEmpty());

    MDMAppbehaviorActivity screen = Robolectric.buildActivity(MDMAppbehaviorActivity.class).setup().get();
    RecyclerView list = screen.findViewById(R.id.app_list);
    assertTrue(((TextView) screen.findViewById(R.id.storage_total)).getText().toString().endsWith("GB"));
    screen.findViewById(R.id.sort_button).performClick();
    android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    sheet.findViewById(R.id.sort_size_more).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // Measuring and laying out the list makes it bind its view holders. Without this,
    // findViewHolderForAdapterPosition returns null. The 3000 px height fits every row.
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 3000);
    java.util.List<String> order = new java.util.ArrayList<>();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      order.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.app_package)).getText().toString());
    }
    assertTrue(order.indexOf("org.example.big") < order.indexOf("org.example.small"));
    // Choosing the size sort also sets this Portuguese title.
    assertEquals("Aplicativos mais pesados", ((TextView) screen.findViewById(R.id.sort_title)).getText().toString());

    list.findViewHolderForAdapterPosition(order.indexOf("org.example.big")).itemView.performClick();
    Intent details = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals("package:org.example.big", details.getDataString());
  }

  @Test
  @Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
  public void withLocationPermissionGeoStartsAndSendsASnapshot() throws Exception {
    // Granting both fine and background location leads to the "BACKGROUND" opt-in level.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(-3.74);
    here.setLongitude(-38.52);
    here.setTime(System.currentTimeMillis());
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(locations).simulateLocation(here);

    // The battery temperature is in tenths of a degree Celsius. 287 is 28.7, which is sent
    // truncated as 28.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setSSID("BarNet");
    shadowOf(wifi).setBSSID("02:00:00:00:00:01");
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

    WelvoFen.start(app);
    Await.until(() -> !server.getRequests("welvoFen").isEmpty());
    JSONObject optIn = lastBody(server.getRequests("geoOptIn"));
    assertTrue(optIn.getBoolean("permission"));
    assertEquals("BACKGROUND", optIn.getString("level"));
    assertEquals(1, server.getRequests("geoInitialize").size());
    JSONObject geo = lastBody(server.getRequests("welvoFen"));
    // A small tolerance allows for the double passing through JSON.
    assertEquals(-3.74, geo.getJSONObject("location").getDouble("latitude"), 0.0001);
    JSONObject behavior = geo.getJSONArray("behaviors").getJSONObject(0);
    assertEquals(28, behavior.getJSONObject("battery").getInt("temperature"));
    assertEquals("BarNet", behavior.getJSONObject("wifiConnected").getString("ssid"));
    assertEquals(-38.52, MDMSnapshotReceiver.getSnapshot(app).getGeoLatest().getLocation().getLongitude(), 0.0001);
  }

  @Test
  public void withoutLocationPermissionGeoRecordsTheRefusalAndCollectsNothing() throws Exception {
    WelvoFen.start(app);
    // No request is expected here, so the wait is on the stored snapshot instead.
    Await.until(() -> MDMSnapshotReceiver.getSnapshot(app) != null);
    JSONObject optIn = lastBody(server.getRequests("geoOptIn"));
    assertFalse(optIn.getBoolean("permission"));
    // When nothing is granted, the opt-in still goes out, with permission false and level "ALL".
    assertEquals("ALL", optIn.getString("level"));
    assertFalse(MDMSnapshotReceiver.getSnapshot(app).getLocationOptIn().getPermission());
    assertTrue(server.getRequests("geoInitialize").isEmpty());
    assertTrue(server.getRequests("welvoFen").isEmpty());
  }
}
