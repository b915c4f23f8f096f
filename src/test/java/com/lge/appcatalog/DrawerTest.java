package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lge.appcatalog.activity.MainActivity;
import com.lge.appcatalog.activity.SplashActivity;
import com.lge.appcatalog.activity.TermsAndConditionsActivity;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.behavior.apps.AppBehaviorManager;
import app.remoteconfig.AppPrefs;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.SettingsFragment;
import standin.CatalogServer;
import standin.MdmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

  private CatalogServer catalog;
  private Application app;

  @Before
  public void setUp() throws Exception {
    Await.freshPicasso();
    catalog = new CatalogServer().start();
    app = RuntimeEnvironment.getApplication();
  }

  @After
  public void tearDown() {
    catalog.stop();
  }

  private void accepted() {
    TermsAndConditions.setNetworkAllowed(true);
    TermsAndConditions.setAccepted(true);
  }

  private static String rowName(ListView drawer, int position) {
    return ((DrawerItem) drawer.getAdapter().getItem(position)).getName();
  }

  /**
   * When no row has the name, this throws instead of returning -1.
   */
  private static int row(ListView drawer, String name) {
    for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
      if (name.equals(rowName(drawer, i))) return i;
    }
    throw new AssertionError("no row " + name);
  }

  private static void click(ListView drawer, String name) {
    int position = row(drawer, name);
    // The click passes a null view. The idle lets the fragment transaction commit before the next
    // check.
    drawer.performItemClick(null, position, drawer.getAdapter().getItemId(position));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Fragment shown(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void theDrawerListsTheServersCategoriesAndOpensThemHomeAndSettings() throws Exception {
    accepted();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView drawer = main.findViewById(R.id.left_drawer);
    // The 6 rows are Home, a disabled row at 1, the server's categories, and Settings last at 5.
    Await.until(() -> drawer.getAdapter().getCount() == 6);
    assertEquals("Home", rowName(drawer, 0));
    assertFalse(drawer.getAdapter().isEnabled(1));
    assertEquals("Tools", rowName(drawer, 2));
    assertEquals("Settings", rowName(drawer, 5));

    click(drawer, "Games and entertainment");
    assertTrue(shown(main) instanceof CategoryFragment);
    assertEquals("Games and entertainment", ((CategoryFragment) shown(main)).getCategoryTitle());
    assertEquals("Games and entertainment", main.getSupportActionBar().getTitle().toString());
    click(drawer, "Settings");
    assertTrue(shown(main) instanceof SettingsFragment);
    click(drawer, "Home");
    // Going Home pops the whole back stack.
    assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

    // The home's button opens the drawer; pulling the home to refresh reloads the categories.
    DrawerLayout layout = main.findViewById(R.id.drawer_layout);
    // Closing without animation makes the later open start from a settled, closed drawer.
    layout.closeDrawer(GravityCompat.START, false);
    ListView home = main.findViewById(R.id.list_view);
    ((app.ui.fragment.HomeFragment) shown(main)).onRefresh();
    Await.until(() -> home.getAdapter().getCount() == 7);
    // Row 6 of the home holds the button that opens the drawer.
    home.getAdapter().getView(6, null, home).findViewById(R.id.actionButton).performClick();
    View screen = main.getWindow().getDecorView();
    // Drawing the window each round runs the drawer's scroll computation, which moves the slide
    // forward. isDrawerOpen turns true only after the slide ends.
    android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
    Await.until(() -> {
      screen.draw(canvas);
      return layout.isDrawerOpen(GravityCompat.START);
    });
  }

  @Test
  public void aNewUserAsksTheServerNothingUntilAcceptingThenTheDrawerAndHomeLoad() throws Exception {
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // With no acceptance stored, the first launch asks for the terms screen for a result.
    Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
    // Main is paused and stopped around the terms screen, as if that screen covered it.
    main.pause().stop();
    Robolectric.buildActivity(TermsAndConditionsActivity.class, asked).setup().get().findViewById(R.id.bt_disagree).performClick();
    main.restart().resume();
    ListView drawer = main.get().findViewById(R.id.left_drawer);
    Await.until(() -> row(drawer, "No internet connection") >= 0);
    click(drawer, "Settings");
    assertTrue(shown(main.get()) instanceof SettingsFragment);
    assertEquals("Settings", main.get().getSupportActionBar().getTitle().toString());
    click(drawer, "Home");
    assertEquals(0, main.get().getSupportFragmentManager().getBackStackEntryCount());
    // Before acceptance, not one request reaches the catalog server.
    assertEquals(List.of(), catalog.getRequests());

    main.pause().stop();
    TermsAndConditionsActivity consent = Robolectric.buildActivity(TermsAndConditionsActivity.class, asked).setup().get();
    ((CheckBox) consent.findViewById(R.id.age_agreement)).setChecked(true);
    consent.findViewById(R.id.bt_agree).performClick();
    // Robolectric does not route results between separately built activities, so the terms result
    // is handed over here.
    shadowOf(main.get()).receiveResult(asked, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
    main.restart().resume();
    ListView home = main.get().findViewById(R.id.list_view);
    // The drawer view taken before the restart belongs to the same activity instance, so it is
    // still valid.
    Await.until(() -> drawer.getAdapter().getCount() == 6 && home.getAdapter().getCount() == 7);
  }

  @Test
  public void withoutTheServerTheDrawerOffersARowThatReloads() throws Exception {
    accepted();
    catalog.stop();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView drawer = main.findViewById(R.id.left_drawer);
    Await.until(() -> row(drawer, "No internet connection") >= 0);
    catalog = new CatalogServer().start();
    // Clicking the offline row reloads the categories from the restarted server.
    click(drawer, "No internet connection");
    Await.until(() -> drawer.getAdapter().getCount() == 6);
    assertEquals("Tools", rowName(drawer, 2));
  }

  @Test
  public void aDynamicLinksCategoryIsShownOnceTheDrawerHasIt() throws Exception {
    accepted();
    // The category link is nested, encoded, inside the outer link's "link" parameter.
    Intent link = new Intent(app, SplashActivity.class).setData(Uri.parse("https://links.example/?link="
        + Uri.encode("https://catalog.example/open?categoryId=2")));
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
    // Advancing 1.5 s lets the splash start its next activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    Intent started = shadowOf(splash).getNextStartedActivity();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().visible().get();
    Await.until(() -> shown(main) instanceof CategoryFragment);
    // Category id 2 resolves to the name the drawer gives it.
    assertEquals("Games and entertainment", ((CategoryFragment) shown(main)).getCategoryTitle());
  }

  @Test
  public void settingsStoreThePushChoiceSetTheBehaviourPermissionOpenTheTermsAndShowTheServer() throws Exception {
    accepted();
    // "DEV" shows as "Server: development", and test mode makes the test label visible.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server", "DEV").putBoolean("test_mode", true).commit();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.showFragment(new SettingsFragment(), SettingsFragment.class.getName());
    shadowOf(Looper.getMainLooper()).idle();

    ((Switch) main.findViewById(R.id.pushNotificationSwitch)).setChecked(false);
    // Turning push off is stored at once and announced with a toast.
    assertFalse(AppPrefs.isNotificationsEnabled());
    assertEquals(main.getString(R.string.settings_push_notification_toast_disabled), ShadowToast.getTextOfLatestToast());
    ((Switch) main.findViewById(R.id.appBehaviourSwitch)).setChecked(true);
    // The behaviour switch writes its flag to the app-behaviour preferences.
    assertTrue(app.getSharedPreferences("MDMAppBehaviorPrefs", 0).getBoolean("MDMAppBehaviorPermission", false));

    assertEquals("Server: development", ((TextView) main.findViewById(R.id.txt_server)).getText().toString());
    assertEquals(View.VISIBLE, main.findViewById(R.id.txt_test).getVisibility());
    main.findViewById(R.id.termsOfUseSettingsRelativeLayout).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(main.getSupportFragmentManager().findFragmentByTag("termsprivacy_dialog"));
  }

  @Test
  public void afterAcceptanceWithHandsOnTheAppStartsTheMdmAndItsPartsRunFromAStartedUser() throws Exception {
    MdmServer mdm = new MdmServer().start();
    try {
      Mdm.storeStartedUser(app);
      Mdm.setWifi(app, true);
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
      Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
      TermsAndConditionsActivity consent = Robolectric.buildActivity(TermsAndConditionsActivity.class, asked).setup().get();
      ((CheckBox) consent.findViewById(R.id.age_agreement)).setChecked(true);
      consent.findViewById(R.id.bt_agree).performClick();
      shadowOf(main).receiveResult(asked, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());

      Await.until(() -> !mdm.getRequests("notificationToken").isEmpty());
      // After acceptance, the stored token equals the Firebase token.
      assertEquals(FirebaseInstanceId.getInstance().getToken(), AppPrefs.getHandsToken());
      assertTrue(mdm.getRequests("notificationOptIn").size() >= 1);
      // Accepting the terms does not grant the app-behaviour permission.
      assertFalse(AppBehaviorManager.isPermissionGranted(app));
    } finally {
      mdm.stop();
    }
  }
}
