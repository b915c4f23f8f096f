package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import br.com.quadevo.mdm.libs.android.core.models.MDMDevice;
import br.com.quadevo.mdm.libs.android.core.models.MDMNewQueue;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;
import br.com.quadevo.mdm.libs.android.core.services.ConfigJobService;
import br.com.quadevo.mdm.libs.android.core.services.QueueJobService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;
import java.util.List;

import app.storage.FileStore;
import mdm.core.MDMConfig;
import mdm.core.MdmDeviceBehavior;
import mdm.core.MdmQueueStore;
import mdm.core.MdmUserService;
import standin.MdmServer;

/**
 * No user is stored in setUp, so each test either starts from no user or stores one itself.
 */
@RunWith(RobolectricTestRunner.class)
public class MdmCoreTest {

  private MdmServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = new MdmServer().start();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private List<JobInfo> pendingJobs() {
    return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
  }

  @Test
  public void startWithTheShippedAppIdReportsFalseAndSendsNothing() throws Exception {
    // An array, because the callback lambda can only write to an effectively final variable.
    boolean[] ready = {false};
    MdmUserService.start(app, "YOUR_MDM_KEY", () -> ready[0] = true);
    // Gives any request time to go out before asserting that none did.
    Thread.sleep(1500);
    Await.until(() -> true);
    assertFalse(ready[0]);
    assertFalse(MdmUserService.isStarted(app));
    assertNull(MdmUserService.getUser(app));
    assertTrue(server.getRequests().isEmpty());
  }

  @Test
  public void configIsFetchedAndStoredAFailureSchedulesARetryAndASuccessTheNextUpdate() throws Exception {
    Mdm.storeStartedUser(app);
    server.answerWith("config", 500);
    MDMConfig.ensureScheduled(app);
    Await.until(() -> !pendingJobs().isEmpty());
    assertEquals(ConfigJobService.class.getName(), pendingJobs().get(0).getService().getClassName());
    // After a failed fetch, the stored update interval is 1 day.
    assertEquals(1, MDMConfig.getDaysToUpdateConfig(app));

    server.answerWith("config", 0);
    // The job is started by hand; its parameters are not used here.
    Robolectric.buildService(ConfigJobService.class).create().get().onStartJob(null);
    Await.until(() -> MDMConfig.getDaysToUpdateConfig(app) == 2);
    assertEquals(12, MDMConfig.getHoursBeforeSendQueueNonWifi(app));
    assertEquals(200, MDMConfig.getMetersToSendWelvofen(app));
    assertEquals(30, MDMConfig.getDaysToExpirePushToken(app));
    assertEquals(2, server.getRequests("config").size());

    // The stored daysToUpdateConfig (2) times the next update, which then runs.
    Await.until(() -> pendingJobs().get(0).getMinLatencyMillis() > 47 * 3600_000L);
    Robolectric.buildService(ConfigJobService.class).create().get().onStartJob(null);
    Await.until(() -> server.getRequests("config").size() == 3);
  }

  @Test
  public void aConfigStoredLongAgoIsDueAtOnceWhenTheSdkStarts() throws Exception {
    // With an old lastUpdateDate and a 1-day interval, the update is already overdue.
    JSONObject stored = new JSONObject().put("lastUpdateDate", "2026-01-01T00:00:00+00:00").put("daysToUpdateConfig", 1);
    FileStore.writeJsonFile(app, stored.toString(), MDMConfig.class);
    MDMConfig.ensureScheduled(app);
    assertEquals(0, pendingJobs().get(0).getMinLatencyMillis());
    // The keys missing from the stored config are reported as an error record in the log.
    assertTrue(ShadowLog.getLogsForTag("VENDOR-MDM").stream().anyMatch(log -> log.msg.contains("\"moduleName\":\"mdm-core\"")));
  }

  @Test
  public void anUnauthorizedAnswerInTheQueueStopsTheSdkKeepingTheUsersIdsAndEndsThePass() throws Exception {
    Mdm.storeStartedUser(app);
    Mdm.setWifi(app, true);
    // The first queued item gets a 401. The test then waits until the second one has still reached
    // the server.
    server.answerWith("notificationOpen", 401);
    MdmQueueStore.enqueue("notificationOpen", "{\"a\":1}", "POST", new Date(), app);
    MdmQueueStore.enqueue("notificationDeliver", "{\"b\":2}", "PUT", new Date(), app);
    app.sendBroadcast(new Intent(app, QueueReceiver.class));
    Await.until(() -> !server.getRequests("notificationDeliver").isEmpty());
    MDMUser user = MdmUserService.getUser(app);
    assertFalse(user.isStarted());
    assertNull(user.getEuid());
    assertEquals("ad-id-1", user.getAdvertisingId());
    assertEquals("app-id-1", user.getAppId());
  }

  @Test
  public void deviceBehaviourInitializesThenSendsAndStoresTheDevicesDetails() throws Exception {
    Mdm.storeStartedUser(app);
    MdmDeviceBehavior.start(app);
    Await.until(() -> FileStore.readJsonFile(app, MDMDevice.class).contains("systemVersion"));
    assertEquals(1, server.getRequests("deviceInitialize").size());
    JSONObject sent = new JSONObject(server.getRequests("deviceBehavior").get(0).body);
    assertEquals("ANDROID", sent.getString("platform"));
    assertEquals("35", sent.getString("systemVersion"));
    assertEquals("en_US", sent.getString("locale"));
    assertFalse(sent.getBoolean("isRooted"));
    assertTrue(sent.getString("timezone").contains(java.util.TimeZone.getDefault().getID()));

    // With no initialize due a start still sends what changed; a due one initializes again.
    JSONObject stored = new JSONObject(FileStore.readJsonFile(app, MDMDevice.class));
    // Changing the stored systemVersion makes the next start find a difference and send the device
    // behaviour again. The stored value then goes back to "35".
    FileStore.writeJsonFile(app, stored.put("systemVersion", "34").toString(), MDMDevice.class);
    MdmDeviceBehavior.start(app);
    Await.until(() -> server.getRequests("deviceBehavior").size() == 2
        && FileStore.readJsonFile(app, MDMDevice.class).contains("\"systemVersion\":\"35\""));
    assertEquals(1, server.getRequests("deviceInitialize").size());
    stored = new JSONObject(FileStore.readJsonFile(app, MDMDevice.class));
    // An old dateStart makes an initialize due again.
    FileStore.writeJsonFile(app, stored.put("dateStart", "2026-01-01T00:00:00+00:00").toString(), MDMDevice.class);
    MdmDeviceBehavior.start(app);
    Await.until(() -> server.getRequests("deviceInitialize").size() == 2);
  }

  @Test
  public void theQueueSendsDueItemsKeepsTheFailedOneAndItsRetryRunsIt() throws Exception {
    Mdm.storeStartedUser(app);
    Mdm.setWifi(app, true);
    // The deliver item fails while the open item succeeds. Only the failed one stays queued, and a
    // retry job is scheduled.
    server.answerWith("notificationDeliver", 500);
    MdmQueueStore.enqueue("notificationDeliver", "{\"b\":2}", "PUT", new Date(), app);
    MdmQueueStore.enqueue("notificationOpen", "{\"a\":1}", "POST", new Date(), app);
    app.sendBroadcast(new Intent(app, QueueReceiver.class));
    Await.until(() -> !pendingJobs().isEmpty());
    assertEquals("{\"a\":1}", server.getRequests("notificationOpen").get(0).body);
    assertEquals("PUT", server.getRequests("notificationDeliver").get(0).method);
    assertEquals(1, MdmQueueStore.getQueue(app).getData().size());
    assertEquals(QueueJobService.class.getName(), pendingJobs().get(0).getService().getClassName());

    // An hour later the retry runs and sends what is left.
    server.answerWith("notificationDeliver", 0);
    MDMNewQueue queue = MdmQueueStore.getQueue(app);
    // Setting the last try 2 hours back (7,200,000 ms) makes the retry due.
    queue.setDateLastTry(new Date(System.currentTimeMillis() - 2 * 3600_000L));
    MdmQueueStore.setQueue(queue, app);
    Robolectric.buildService(QueueJobService.class).create().get().onStartJob(null);
    Await.until(() -> MdmQueueStore.getQueue(app).getData().isEmpty());
    assertEquals(2, server.getRequests("notificationDeliver").size());
  }

  @Test
  public void aPassWithoutAUserLeavesTheNextFreeAndWithoutWifiHardwareOldItemsGoToASchemelessEndpoint() throws Exception {
    Mdm.storeStartedUser(app);
    String user = FileStore.readJsonFile(app, MDMUser.class);
    // An empty user file means the pass runs with no user. The second broadcast below can only
    // send if that pass did not leave the queue marked as running.
    FileStore.writeJsonFile(app, "", MDMUser.class);
    app.sendBroadcast(new Intent(app, QueueReceiver.class));
    Await.until(() -> true);
    Thread.sleep(500);

    JSONObject stored = new JSONObject(user);
    // This endpoint has no scheme, yet the request still reaches the server.
    stored.getJSONObject("endpoints").getJSONObject("notification").put("open", "vendor.example/notificationOpen");
    FileStore.writeJsonFile(app, stored.toString(), MDMUser.class);
    // Null network info for Wi-Fi means the device has no Wi-Fi hardware at all, which is not the
    // same as Wi-Fi being disconnected.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    MdmQueueStore.enqueue("notificationOpen", "{\"old\":1}", "POST", new Date(System.currentTimeMillis() - 7 * 3600_000L), app);
    app.sendBroadcast(new Intent(app, QueueReceiver.class));
    Await.until(() -> MdmQueueStore.getQueue(app).getData().isEmpty());
    assertEquals("{\"old\":1}", server.getRequests("notificationOpen").get(0).body);
  }

  @Test
  public void offWifiOnlyItemsOlderThanTheConfiguredHoursAreSent() throws Exception {
    Mdm.storeStartedUser(app);
    Mdm.setWifi(app, false);
    // An item 7 hours old (25,200,000 ms) is past the off-Wi-Fi age limit, while the fresh one
    // below is not. The fresh one stays queued for a later pass.
    MdmQueueStore.enqueue("notificationOpen", "{\"old\":1}", "POST", new Date(System.currentTimeMillis() - 7 * 3600_000L), app);
    MdmQueueStore.enqueue("notificationDeliver", "{\"new\":1}", "POST", new Date(), app);
    app.sendBroadcast(new Intent(app, QueueReceiver.class));
    Await.until(() -> !pendingJobs().isEmpty());
    assertEquals(1, server.getRequests("notificationOpen").size());
    assertTrue(server.getRequests("notificationDeliver").isEmpty());
    assertEquals("notificationDeliver", MdmQueueStore.getQueue(app).getData().get(0).getUrlAlias());
  }
}
