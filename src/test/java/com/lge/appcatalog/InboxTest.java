package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;
import br.com.quadevo.mdm.libs.android.notification.activities.MDMInboxActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInAppItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxItem;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lge.appcatalog.activity.MainActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.notification.InAppManager;
import app.notification.InboxManager;
import app.notification.PushNotifier;
import standin.CatalogServer;
import standin.MdmServer;

/**
 * Native graphics mode makes measuring, laying out and decoding the inbox images run on the real
 * Android graphics code instead of no-op stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

  private MdmServer server;
  private CatalogServer images;
  private Application app;

  /**
   * Every test starts from a started user on connected Wi-Fi with the terms accepted. Storing the
   * user first also clears the queue and the in-flight flags left by the previous test.
   */
  @Before
  public void setUp() throws Exception {
    server = new MdmServer().start();
    images = new CatalogServer().start();
    app = RuntimeEnvironment.getApplication();
    Mdm.storeStartedUser(app);
    Mdm.setWifi(app, true);
    TermsAndConditions.setNetworkAllowed(true);
    TermsAndConditions.setAccepted(true);
  }

  @After
  public void tearDown() {
    server.stop();
    images.stop();
  }

  /**
   * Builds an inbox item from a push sent only to the "inbox" channel and saves it with the given
   * status. The status is set before saving so the stored copy carries it.
   */
  private MDMInboxItem store(String campaign, MDMInboxItem.Status status, JSONObject content) throws Exception {
    MDMInboxItem item = new MDMInboxItem(new MDMData(Push.message(campaign, new JSONArray().put("inbox"), content)));
    item.setStatus(status);
    InboxManager.saveItem(item, app);
    return item;
  }

  /**
   * Content descriptions of the pager's pages, in tab order: index 0 is the new tab, 1 the
   * bookmarks and 2 the archive. tab() finds a page only through these, so they must match the
   * layouts.
   */
  private static final String[] TABS = {"NOVO", "FAVORITOS", "ARQUIVO"};

  /** A tab's list, shown and laid out. */
  private static RecyclerView tab(MDMInboxActivity inbox, int index) {
    ViewPager pager = inbox.findViewById(R.id.activity_main_viewpager);
    // Switching without smooth scroll makes the page current at once. The looper idle below then
    // lets the pager attach it.
    pager.setCurrentItem(index, false);
    shadowOf(Looper.getMainLooper()).idle();
    // A ViewPager's children are not kept in position order, and off-screen pages stay attached,
    // so the page is matched by its content description rather than by child index.
    for (int i = 0; i < pager.getChildCount(); i++) {
      View page = pager.getChildAt(i);
      if (TABS[index].contentEquals(page.getContentDescription())) {
        // A list with no size binds no rows, and findViewHolderForAdapterPosition would then
        // return null. A fixed 1000x5000 box binds every row these tests use.
        page.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1000, 5000);
        return (RecyclerView) page;
      }
    }
    // Reached when the page for the index is not attached after the idle.
    throw new AssertionError("no tab " + TABS[index]);
  }

  /**
   * Counts items in storage, not rows on screen, so it also covers items whose tab was never laid
   * out.
   */
  private static long count(Application app, MDMInboxItem.Status status) {
    return java.util.Arrays.stream(InboxManager.loadItems(app)).filter(i -> i.getStatus() == status).count();
  }

  /**
   * Throws a NullPointerException if the row at that position has not been bound.
   */
  private static TextView title(RecyclerView list, int position) {
    return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inbox_title);
  }

  @Test
  public void theInboxListsItsTabsWithTheFeaturedBannerAndHighlightsFirstAndSearchFilters() throws Exception {
    store("plain", MDMInboxItem.Status.NEW, Push.page("https://vendor.example/a"));
    store("top", MDMInboxItem.Status.NEW, Push.page("https://vendor.example/b").put("highlight", new JSONObject().put("inbox", true)));
    store("kept", MDMInboxItem.Status.BOOKMARK, Push.page("https://vendor.example/c"));
    store("old", MDMInboxItem.Status.ARCHIVED, Push.page("https://vendor.example/d"));
    JSONObject gallery = new JSONObject().put("gallery", new JSONArray()
        .put(new JSONObject().put("id", "g1").put("picture", "https://www.catalog-server.example:8000/images/notes.png").put("caption", "Notes caption").put("url", "https://vendor.example/g1")));
    // The gallery push is delivered only after the token request has reached the server.
    PushNotifier.registerToken(app);
    Await.until(() -> !server.getRequests("notificationToken").isEmpty());
    // Delivered with the app in the background, the message goes to both its channels, push and
    // inbox, rather than being shown on a screen.
    Push.inForeground(app, false);
    FirebaseMessaging.deliver(app, Push.message("pics", new JSONArray().put("push").put("inbox"), gallery));
    // Five items means the four stored ones plus the gallery. The mdm_images directory shows that
    // the gallery picture has been downloaded.
    Await.until(() -> InboxManager.loadItems(app).length == 5 && app.getFilesDir().toPath().resolve("mdm_images").toFile().exists());

    MDMInboxActivity inbox = Robolectric.buildActivity(MDMInboxActivity.class).setup().visible().get();
    // The new tab has four rows: the featured banner, then the three NEW items (plain, top and the
    // gallery).
    Await.until(() -> tab(inbox, 0).getAdapter().getItemCount() == 4);
    RecyclerView fresh = tab(inbox, 0);
    assertEquals("This week's pick", title(fresh, 0).getText().toString());
    View featured = fresh.findViewHolderForAdapterPosition(0).itemView;
    Await.until(() -> ((ImageView) featured.findViewById(R.id.inbox_single_image)).getDrawable() != null);
    assertTrue(featured.findViewById(R.id.inbox_single_image).isShown());
    assertTrue(featured.findViewById(R.id.inbox_icon).isShown());
    assertTrue(featured.findViewById(R.id.inbox_single_caption).isShown());
    // The highlighted item comes straight after the banner, ahead of the other new items, and its
    // title is bold.
    assertEquals("Title top", title(fresh, 1).getText().toString());
    assertEquals(Typeface.BOLD, title(fresh, 1).getTypeface().getStyle());
    assertEquals(1, tab(inbox, 1).getAdapter().getItemCount());
    assertEquals(1, tab(inbox, 2).getAdapter().getItemCount());

    // Lets the toolbar inflate its menu, so the search action view exists.
    shadowOf(Looper.getMainLooper()).idle();
    SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) inbox.findViewById(R.id.main_toolbar)).getMenu()
        .findItem(R.id.action_search).getActionView();
    // "caption" appears only in the gallery's caption, so the new tab drops from four rows to two.
    search.setQuery("caption", false);
    assertEquals(2, tab(inbox, 0).getAdapter().getItemCount());
    assertEquals(0, tab(inbox, 1).getAdapter().getItemCount() - 1);
  }

  @Test
  public void selectedMessagesAreBookmarkedArchivedRemovedOrSharedAndATapOpensThePage() throws Exception {
    store("a", MDMInboxItem.Status.NEW, Push.page("https://vendor.example/a"));
    store("b", MDMInboxItem.Status.NEW, Push.page("https://vendor.example/b"));
    MDMInboxActivity inbox = Robolectric.buildActivity(MDMInboxActivity.class).setup().visible().get();
    // Row 0 is the featured banner once the server has answered.
    Await.until(() -> tab(inbox, 0).getAdapter().getItemCount() == 3);
    RecyclerView fresh = tab(inbox, 0);

    // A long press selects the row and starts the action mode. The menu action below then applies
    // to the selection.
    fresh.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.inbox_content).performLongClick();
    inbox.onActionItemClicked(null, new RoboMenuItem(R.id.action_mode_bookmark));
    Await.until(() -> !server.getRequests("notificationInboxStatus").isEmpty());
    // The bookmark is both stored and reported to the server. The bookmark tab now lists the item.
    assertEquals(1, count(app, MDMInboxItem.Status.BOOKMARK));
    assertEquals(1, tab(inbox, 1).getAdapter().getItemCount());

    // Row 1 of the new tab is now the other NEW item, since the bookmarked one has left the tab.
    RecyclerView left = tab(inbox, 0);
    left.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.inbox_content).performLongClick();
    inbox.onActionItemClicked(null, new RoboMenuItem(R.id.action_mode_share));
    Intent chooser = shadowOf(inbox).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the share intent. Its text is "Page - " followed by the item's page URL.
    assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Page - https://vendor.example/"));
    Await.until(() -> !server.getRequests("notificationInboxShare").isEmpty());

    // A tap opens the page and marks only that item as read.
    tab(inbox, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.inbox_content).performClick();
    Intent page = shadowOf(inbox).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    // The opened URL ends with the stored user's advertising id, "ad-id-1".
    assertTrue(page.getDataString().endsWith("?adid=ad-id-1"));
    assertEquals(1, java.util.Arrays.stream(InboxManager.loadItems(app)).filter(i -> !i.isUnread()).count());

    // Archives the bookmarked item, which is row 0 of the bookmark tab.
    tab(inbox, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inbox_content).performLongClick();
    inbox.onActionItemClicked(null, new RoboMenuItem(R.id.action_mode_archive));
    assertEquals(1, count(app, MDMInboxItem.Status.ARCHIVED));

    // Removing the last NEW item deletes it from storage, so only the archived item is left.
    tab(inbox, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.inbox_content).performLongClick();
    inbox.onActionItemClicked(null, new RoboMenuItem(R.id.action_mode_remove));
    assertEquals(1, InboxManager.loadItems(app).length);

    // A survey has no page, so sharing it opens nothing.
    store("s", MDMInboxItem.Status.BOOKMARK, Push.survey("SINGLE"));
    // A new activity reloads the stored items, so the survey appears in the bookmark tab.
    MDMInboxActivity again = Robolectric.buildActivity(MDMInboxActivity.class).setup().visible().get();
    Await.until(() -> tab(again, 1).getAdapter().getItemCount() == 1);
    tab(again, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inbox_content).performLongClick();
    again.onActionItemClicked(null, new RoboMenuItem(R.id.action_mode_share));
    assertNull(shadowOf(again).getNextStartedActivity());
  }

  /**
   * The item is saved before it is shown, because answering, declining or putting it off changes
   * the stored copy. The looper idle lets the dialog show before it is fetched.
   */
  private AlertDialog showSurvey(String type) throws Exception {
    MDMInAppItem item = new MDMInAppItem(new MDMData(Push.message("s-" + type, new JSONArray().put("inapp"), Push.survey(type))));
    InAppManager.saveItem(item, app);
    AppCompatActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    InAppManager.showOnActivity(item, screen);
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  /**
   * As with the tab lists, the option list must be given a size before its rows can be bound and
   * clicked.
   */
  private RecyclerView options(AlertDialog dialog) {
    RecyclerView list = dialog.findViewById(R.id.survey_options);
    list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 800, 800);
    return list;
  }

  @Test
  public void surveysReportTheirAnswerAndAreRemovedDeclinedOrPutOffOnce() throws Exception {
    AlertDialog single = showSurvey("single");
    // Position 1 is the second option, reported by its id "o2". A single answer removes the
    // survey.
    options(single).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.option_radio_layout).performClick();
    Await.until(() -> !server.getRequests("notificationInAppSingle").isEmpty());
    assertEquals("o2", new JSONObject(server.getRequests("notificationInAppSingle").get(0).body).getString("itemId"));
    assertEquals(0, InAppManager.loadItems(app).length);

    AlertDialog multiple = showSurvey("multiple");
    RecyclerView choices = options(multiple);
    choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option_check_layout).performClick();
    choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.option_check_layout).performClick();
    multiple.findViewById(R.id.survey_button_positive).performClick();
    Await.until(() -> !server.getRequests("notificationInAppMultiple").isEmpty());
    // Ticking two options and confirming sends both ids.
    assertEquals(2, new JSONObject(server.getRequests("notificationInAppMultiple").get(0).body).getJSONArray("itemIds").length());

    AlertDialog text = showSurvey("text");
    ((EditText) text.findViewById(R.id.survey_answer_text)).setText("Great app");
    text.findViewById(R.id.survey_button_positive).performClick();
    Await.until(() -> !server.getRequests("notificationInAppText").isEmpty());
    assertEquals("Great app", new JSONObject(server.getRequests("notificationInAppText").get(0).body).getString("text"));
    assertEquals(0, InAppManager.loadItems(app).length);

    // Declining removes the survey without any further step.
    showSurvey("single").findViewById(R.id.survey_button_negative).performClick();
    assertEquals(0, InAppManager.loadItems(app).length);

    AlertDialog later = showSurvey("single");
    // The first put-off keeps the survey and stores a later date.
    later.findViewById(R.id.survey_button_neutral).performClick();
    assertNotNull(InAppManager.loadItems(app)[0].getDateLater());
    InAppManager.showOnActivity(InAppManager.loadItems(app)[0], Robolectric.buildActivity(MainActivity.class).setup().get());
    shadowOf(Looper.getMainLooper()).idle();
    // Putting off the same survey a second time removes it.
    ShadowDialog.getLatestDialog().findViewById(R.id.survey_button_neutral).performClick();
    assertEquals(0, InAppManager.loadItems(app).length);
  }

  @Test
  public void aSurveyArrivingInTheForegroundIsShownOnTheCurrentScreen() throws Exception {
    PushNotifier.registerToken(app);
    Await.until(() -> !server.getRequests("notificationToken").isEmpty());
    MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
    // With the app in the foreground, an in-app message is shown at once as a dialog on the
    // current screen.
    Push.inForeground(app, true);
    FirebaseMessaging.deliver(app, Push.message("live", new JSONArray().put("inapp"), Push.survey("single")));
    Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.survey_title) != null);
    assertEquals("Survey", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.survey_title)).getText().toString());
    // The dialog's context is a theme wrapper around the activity that is on screen.
    assertEquals(screen, ((android.view.ContextThemeWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    // Showing the survey is reported as an open.
    Await.until(() -> !server.getRequests("notificationOpen").isEmpty());
  }
}
