package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.appcatalog.activity.MainActivity;
import com.lge.appcatalog.bean.webservice.response.content.Block;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.ui.fragment.CategoryFragment;
import app.ui.fragment.HomeFragment;
import app.util.AppUtils;
import standin.CatalogServer;
import standin.MdmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogTest {

  private CatalogServer server;
  private Application app;

  @Before
  public void setUp() throws Exception {
    // Each test starts with a new Picasso, because the previous one's dispatcher was ended.
    Await.freshPicasso();
    server = new CatalogServer().start();
    app = RuntimeEnvironment.getApplication();
    // Terms and network consent are set first. Without them, no catalog request would go out.
    TermsAndConditions.setAccepted(true);
    TermsAndConditions.setNetworkAllowed(true);
    FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(true);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private List<String> requests(String path) {
    // Each log entry contains the path and starts with the status code, for example "200
    // /highlight".
    return server.getRequests().stream().filter(r -> r.contains(path)).collect(Collectors.toList());
  }

  private static MainActivity home() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static HomeFragment homeFragment(MainActivity main) {
    return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** The home with the server's blocks, laid out. */
  private MainActivity homeFromServer() throws Exception {
    MainActivity main = home();
    ListView list = main.findViewById(R.id.list_view);
    homeFragment(main).onRefresh();
    // More than 4 laid-out children are needed because tests click rows by their child position.
    Await.until(() -> list.getAdapter().getCount() == 7 && list.getChildCount() > 4);
    return main;
  }

  @Test
  public void homeShowsTheBundledBlocksThenTheServersAndKeepsThemWhenUnchanged() throws Exception {
    // A cache period of 0 makes every refresh ask the server.
    AppUtils.getSharedPrefs(app).edit().putInt("cache_period", 0).commit();
    MainActivity main = home();
    ListView list = main.findViewById(R.id.list_view);
    // Before any answer, only the 2 bundled blocks are shown.
    assertEquals(2, list.getAdapter().getCount());

    homeFragment(main).onRefresh();
    Await.until(() -> list.getAdapter().getCount() == 7);
    assertTrue(requests("/highlight").get(0).startsWith("200 "));

    homeFragment(main).onRefresh();
    Await.until(() -> requests("/highlight").size() == 2);
    // The second answer starts with 201, and the home keeps its 7 blocks.
    assertTrue(requests("/highlight").toString(), requests("/highlight").get(1).startsWith("201 "));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(7, list.getAdapter().getCount());

    // With no active network, a refresh shows a toast and sends nothing, so the count stays at 2.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    homeFragment(main).onRefresh();
    assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    assertEquals(2, requests("/highlight").size());
  }

  private static CategoryFragment showCategory(MainActivity main, int id) {
    DrawerItem category = new DrawerItem();
    category.setId(id);
    category.setScreenTitle("Tools");
    Bundle args = new Bundle();
    args.putParcelable("category", category);
    CategoryFragment fragment = new CategoryFragment();
    fragment.setArguments(args);
    main.showFragment(fragment, CategoryFragment.class.getName());
    shadowOf(Looper.getMainLooper()).idle();
    return fragment;
  }

  @Test
  public void aCategoryListsItsAppsFromTheServerAndIsLoggedUnderItsName() throws Exception {
    MainActivity main = home();
    showCategory(main, 1);
    ListView apps = main.findViewById(R.id.appsByCategoryListView);
    assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
    Await.until(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2);
    View row = apps.getAdapter().getView(0, null, apps);
    assertEquals("Notes", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
    assertEquals(View.GONE, main.findViewById(R.id.loader).getVisibility());
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
    // This reads the parameters of the last screen_view event, which is the category screen.
    assertEquals("apps - Tools", analytics.getLoggedParams().get(analytics.getLoggedEvents().lastIndexOf("screen_view")).getString("screen_name"));
  }

  private static String highlight() throws Exception {
    return new String(Files.readAllBytes(Paths.get("stubs/standin/catalog/highlight.json")), StandardCharsets.UTF_8);
  }

  private static String subtitle(ListView list) {
    // Row 1 is the block whose text the server edits below.
    return ((Block) list.getAdapter().getItem(1)).getText();
  }

  @Test
  public void aRefreshShowsTheServersNewBlocksAlsoWhenAnImageFails() throws Exception {
    AppUtils.getSharedPrefs(app).edit().putInt("cache_period", 0).commit();
    MainActivity main = homeFromServer();
    ListView list = main.findViewById(R.id.list_view);
    server.publish("highlight", highlight().replace("Fresh picks from the catalog server", "New this week"));
    homeFragment(main).onRefresh();
    Await.until(() -> "New this week".equals(subtitle(list)));

    server.publish("highlight", highlight().replace("Fresh picks from the catalog server", "Broken icon")
        .replace("images/weather.png", "images/missing.png"));
    homeFragment(main).onRefresh();
    Await.until(() -> "Broken icon".equals(subtitle(list)));
    assertTrue(requests("/images/missing.png").get(0).startsWith("404 "));
  }

  @Test
  public void anInstalledAppsCardWithAShortLinkReportsTheClick() throws Exception {
    PackageInfo chess = new PackageInfo();
    chess.packageName = "org.example.chess";
    shadowOf(app.getPackageManager()).installPackage(chess);
    // The match includes the following "play_id" key, so only the chess app's link is swapped for
    // a short link.
    server.publish("highlight", highlight().replace("https://play.example/store/apps/details?id=org.example.chess\", \"play_id",
        "https://goo.gl/chess1\", \"play_id"));
    // A second MdmServer records the short-link hit. It is stopped in finally so that a failed
    // wait does not leave it running.
    MdmServer shortLinks = new MdmServer().start();
    try {
      MainActivity main = homeFromServer();
      ListView list = main.findViewById(R.id.list_view);
      // ListView children are only the visible rows, so the adapter position minus the first
      // visible position gives the child index.
      ViewGroup cards = list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.block_apps_container);
      cards.getChildAt(2).performClick();
      Await.until(() -> !shortLinks.getRequests("chess1").isEmpty());
    } finally {
      shortLinks.stop();
    }
  }

  @Test
  public void withoutTheServerACategoryOffersARetryThatLoads() throws Exception {
    // Stopping the server before the category opens makes the load fail, which shows the retry
    // view.
    server.stop();
    MainActivity main = home();
    showCategory(main, 2);
    View retry = main.findViewById(R.id.relative_layout_no_internet);
    Await.until(() -> retry.getVisibility() == View.VISIBLE);

    server = new CatalogServer().start();
    main.findViewById(R.id.btn_no_internet).performClick();
    ListView apps = main.findViewById(R.id.appsByCategoryListView);
    // Category 2 has one app on the server.
    Await.until(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1);
    assertEquals(View.VISIBLE, ((View) apps.getParent()).getVisibility());
  }

  @Test
  public void anAppCardOpensTheInstalledAppOrElseItsStoreLink() {
    PackageInfo notes = new PackageInfo();
    notes.packageName = "org.example.notes";
    shadowOf(app.getPackageManager()).installPackage(notes);
    ComponentName launcher = new ComponentName("org.example.notes", "org.example.notes.Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

    MainActivity main = home();
    ListView list = main.findViewById(R.id.list_view);
    // Before any refresh, the list is unscrolled, so child 1 is adapter row 1.
    ViewGroup cards = list.getChildAt(1).findViewById(R.id.block_apps_container);
    cards.getChildAt(0).performClick();
    assertEquals("org.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    cards.getChildAt(1).performClick();
    Intent store = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    // The weather app is not installed, so its card opens the store link.
    assertEquals("https://play.example/store/apps/details?id=org.example.weather", store.getDataString());
    assertTrue(FirebaseAnalytics.getInstance(app).getLoggedEvents().contains("app"));
  }

  @Test
  public void aVideoBannerPlaysInItsSlotAndClosesAndACarouselPageOpensItsLink() throws Exception {
    MainActivity main = homeFromServer();
    ListView list = main.findViewById(R.id.list_view);
    View banner = list.getChildAt(3 - list.getFirstVisiblePosition());
    banner.findViewById(R.id.fl_banner).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View player = banner.findViewById(R.id.ll_yt_player);
    assertEquals(View.VISIBLE, player.getVisibility());
    YouTubePlayerSupportFragment video = (YouTubePlayerSupportFragment) homeFragment(main).getChildFragmentManager().findFragmentById(4);
    assertEquals("tour2024", video.getVideoId());

    banner.findViewById(R.id.img_close).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, player.getVisibility());
    // Closing the banner removes the player fragment, not just hides it.
    assertNull(homeFragment(main).getChildFragmentManager().findFragmentById(4));

    ViewPager carousel = list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.block_banner_viewpager);
    carousel.getChildAt(0).performClick();
    Intent link = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, link.getAction());
    assertTrue(link.getDataString().startsWith("https://play.example/store/apps/details?id=org.example."));

    // A row bound anew for the banner plays the video in that row.
    View rebound = list.getAdapter().getView(3, null, list);
    rebound.findViewById(R.id.fl_banner).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.VISIBLE, rebound.findViewById(R.id.ll_yt_player).getVisibility());
    assertEquals(View.GONE, player.getVisibility());
  }

  @Test
  public void theHomeSetsUpABannerAdThatLoadsNothing() {
    MainActivity main = home();
    shadowOf(Looper.getMainLooper()).idle();
    FrameLayout container = main.findViewById(R.id.banner_container_home);
    AdView ad = (AdView) container.getChildAt(0);
    assertNotNull(ad);
    assertEquals("YOUR_HIGHLIGHTS_AD_UNIT_ID", ad.getAdUnitId());
    // Setting up the ad does not trigger a catalog load; the home still shows the 2 bundled
    // blocks.
    assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
  }
}
