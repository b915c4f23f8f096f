package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import br.ufc.great.termsandconditionslib.TermsAndConditions;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMInboxActivity;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.receivers.MDMNotificationReceiver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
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

import java.util.List;

import app.notification.InboxManager;
import app.notification.PushNotifier;
import app.remoteconfig.AppPrefs;
import app.support.HandsManager;
import mdm.core.MdmQueueStore;
import standin.MdmServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

  private MdmServer server;
  private Application app;

  /**
   * Each test starts its own server and has a stored MDM user, Wi-Fi on, and terms accepted with
   * network use allowed.
   */
  @Before
  public void setUp() throws Exception {
    server = new MdmServer().start();
    app = RuntimeEnvironment.getApplication();
    Mdm.storeStartedUser(app);
    Mdm.setWifi(app, true);
    TermsAndConditions.setNetworkAllowed(true);
    TermsAndConditions.setAccepted(true);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /** The opt-in and the token, sent once the MDM has started. */
  private void registered() throws Exception {
    PushNotifier.registerToken(app);
    // Returns only once the token request has reached the server.
    Await.until(() -> !server.getRequests("notificationToken").isEmpty());
  }

  @Test
  public void aMessageIsStoredReportedAndNotifiedOnceAndTappingItOpensItsPage() throws Exception {
    registered();
    // In the background the message is expected to show as a notification, which the test counts.
    Push.inForeground(app, false);
    // With both "push" and "inbox" the message gives a notification and an inbox item; "push"
    // alone gives no inbox item.
    java.util.Map<String, String> message = Push.message("c1", new JSONArray().put("push").put("inbox"), Push.page("https://vendor.example/news"));
    FirebaseMessaging.deliver(app, message);
    Await.until(() -> notifications().size() == 1 && !server.getRequests("notificationDeliver").isEmpty());
    assertEquals(1, InboxManager.loadItems(app).length);
    Notification shown = notifications().get(0);
    assertEquals("Title c1", shown.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Body of c1", shown.extras.getString(Notification.EXTRA_TEXT));

    // The same message again, same campaign: no second notification, inbox item or delivery
    // report.
    FirebaseMessaging.deliver(app, message);
    Await.until(() -> true);
    assertEquals(1, notifications().size());
    assertEquals(1, InboxManager.loadItems(app).length);
    // The delivery went out once, and nothing waits in the queue to send it again.
    Thread.sleep(300);
    Await.until(() -> MdmQueueStore.getQueue(app).getData().isEmpty());
    assertEquals(1, server.getRequests("notificationDeliver").size());

    // The tap: the notification's broadcast reports the open and shows the inbox with the page.
    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    // The notification's content intent holds the intent that a tap would broadcast.
    new MDMNotificationReceiver().onReceive(app, tap);
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MDMInboxActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://vendor.example/news", PushNotifier.getWebView(opened).getUrl());
    Await.until(() -> !server.getRequests("notificationOpen").isEmpty());
  }

  @Test
  public void aPushOnlyMessageOpensItsPageWithTheAdvertisingIdInACustomTab() throws Exception {
    registered();
    Push.inForeground(app, false);
    FirebaseMessaging.deliver(app, Push.message("c2", new JSONArray().put("push"), Push.page("https://vendor.example/offer")));
    Await.until(() -> notifications().size() == 1);
    assertEquals(0, InboxManager.loadItems(app).length);
    new MDMNotificationReceiver().onReceive(app, shadowOf(notifications().get(0).contentIntent).getSavedIntent());
    Intent tab = shadowOf(app).getNextStartedActivity();
    while (!Intent.ACTION_VIEW.equals(tab.getAction())) tab = shadowOf(app).getNextStartedActivity();
    // The advertising id is added as a query parameter: ".../offer" becomes
    // ".../offer?adid=ad-id-1".
    assertEquals("https://vendor.example/offer?adid=ad-id-1", tab.getDataString());
  }

  @Test
  public void tappingAPlainPushReportsTheOpen() throws Exception {
    registered();
    Push.inForeground(app, false);
    java.util.Map<String, String> message = Push.message("c4", new JSONArray().put("push"), new JSONObject());
    // A plain push has no content key at all.
    message.remove("content");
    FirebaseMessaging.deliver(app, message);
    Await.until(() -> notifications().size() == 1);
    new MDMNotificationReceiver().onReceive(app, shadowOf(notifications().get(0).contentIntent).getSavedIntent());
    Await.until(() -> !server.getRequests("notificationOpen").isEmpty());
  }

  @Test
  public void tokensAreRegisteredWithTheOptInDeletedWhenNotificationsGoOffAndTheOptInFollowsChanges() throws Exception {
    HandsManager.syncRegistration();
    // Waits for both the stored token and the token request.
    Await.until(() -> !AppPrefs.getHandsToken().isEmpty() && !server.getRequests("notificationToken").isEmpty());
    assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPrefs.getHandsToken());
    JSONObject sent = new JSONObject(server.getRequests("notificationToken").get(0).body);
    assertEquals(AppPrefs.getHandsToken(), sent.getString("token"));
    assertTrue(sent.getJSONObject("optIn").getBoolean("permission"));

    // With notifications off, the next sync deletes the token on the server and clears it locally
    // to an empty string.
    AppPrefs.setNotificationsEnabled(false);
    HandsManager.syncRegistration();
    Await.until(() -> server.getRequests("notificationToken").stream().anyMatch(r -> r.method.equals("DELETE")));
    assertEquals("", AppPrefs.getHandsToken());

    // Writes the library's opt-out flag directly; the change is expected to send a second opt-in
    // request, this one with permission false.
    app.getSharedPreferences("MDMNotificationPrefs", Context.MODE_PRIVATE).edit().putBoolean("MDMNotificationOptOut", true).commit();
    assertTrue(PushNotifier.isOptedOut(app));
    Await.until(() -> server.getRequests("notificationOptIn").size() == 2);
    assertFalse(new JSONObject(server.getRequests("notificationOptIn").get(1).body).getBoolean("permission"));
  }

  @Test
  public void theWebViewScreenShowsThePageReportsTheOpenAndSendsOtherLinksToTheBrowser() throws Exception {
    MDMData data = new MDMData(Push.message("c3", new JSONArray().put("push"), Push.page("https://vendor.example/article")));
    // "data_intent_key" is the extra the web view screen reads its data from.
    Intent intent = new Intent(app, MDMWebViewActivity.class).putExtra("data_intent_key", data);
    MDMWebViewActivity screen = Robolectric.buildActivity(MDMWebViewActivity.class, intent).setup().get();
    assertEquals("Page", ((TextView) screen.findViewById(R.id.activity_webview_title)).getText().toString());
    WebView page = screen.findViewById(R.id.activity_webview_layout);
    Await.until(() -> shadowOf(page).getLastLoadedUrl() != null);
    assertEquals("https://vendor.example/article?adid=ad-id-1", shadowOf(page).getLastLoadedUrl());
    Await.until(() -> !server.getRequests("notificationOpen").isEmpty());

    // True means the web view does not load the other host's link; it goes out as an activity
    // start instead.
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/"));
    assertEquals("https://elsewhere.example/", shadowOf(screen).getNextStartedActivity().getDataString());
  }
}
