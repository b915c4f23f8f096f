/*
 * Shows stored inbox items in three swipeable pages, one each for new, bookmarked and archived
 * items. Each page is a RecyclerView backed by its own InboxAdapter from createAdapter. onCreate
 * styles the bars from InboxManager settings. setupContent then loads the items, builds the pages
 * in a fixed order and starts a background request whose parsed featured result is pushed into the
 * first page on the UI thread. Typing in the search view updates query and re-runs
 * applySearchFilter, which reloads items from storage and refills every page. Selecting items
 * starts a contextual action mode whose buttons act on the current page's selection, then end the
 * mode and refresh the lists.
 */
package br.com.quadevo.mdm.libs.android.notification.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.appcompat.view.ActionMode;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import mdm.core.JsonDateFormats;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.notification.components.CustomTabLayout;
import br.com.quadevo.mdm.libs.android.notification.components.ViewListPagerAdapter;
import br.com.quadevo.mdm.libs.android.notification.models.MDMContent;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInAppItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxFeatured;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxItem;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.notification.InAppManager;
import app.notification.InboxManager;
import app.notification.PushNotifier;
import com.lge.appcatalog.v2.R;
import notification.ui.InboxAdapter;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MDMInboxActivity extends AppCompatActivity implements ActionMode.Callback {

    /**
     * Last array loaded from InboxManager. setupContent and applySearchFilter reload it, and the
     * featured callback reads it to refill the first page.
     */
    MDMInboxItem[] items;
    /**
     * Search text, set by the search view listener and matched against titles, bodies and gallery
     * captions in applySearchFilter.
     */
    String query = "";

    /**
     * Pages in the order new, bookmarked, archived. applySearchFilter, the featured callback and
     * onActionItemClicked index this list by 0, 1 and 2 or by pager position, so adding or
     * reordering tabs must update all of them.
     */
    private List<RecyclerView> tabViews;

    /**
     * Wires one adapter to a selection listener, which drives the contextual action mode, and an
     * item listener, which opens the clicked item's content. The activity itself is the last
     * argument.
     */
    private InboxAdapter createAdapter(MDMInboxFeatured featured, MDMInboxItem[] items) {
        return new InboxAdapter(
                featured,
                items,
                new InboxAdapter.SelectionListener() {
                    @Override
                    public void onSelectionChanged(int selectionCount) {
                        // Activate ActionMode
                        if (selectionCount > 0) {
                            // The mode starts only on the first selection; later selections reuse
                            // it. The tab strip stays hidden until onDestroyActionMode shows it
                            // again.
                            if (actionMode == null) {
                                actionMode = startSupportActionMode(MDMInboxActivity.this);
                                findViewById(R.id.activity_main_tabs).setVisibility(View.GONE);
                            }
                            // Share is offered only when exactly one item is selected: a count of
                            // 1 shows it and a count of 2 hides it.
                            if (selectionCount > 1) {
                                actionMode.getMenu().findItem(R.id.action_mode_share).setVisible(false);
                            } else {
                                actionMode.getMenu().findItem(R.id.action_mode_share).setVisible(true);
                            }
                            // Set CAB title
                            actionMode.setTitle(Integer.toString(selectionCount));
                        } else {
                            // Finish ActionMode
                            onDestroyActionMode(actionMode);
                        }
                    }
                },
                new InboxAdapter.InboxItemListener() {
                    @Override
                    public void onItemClick(MDMInboxItem item) {
                        // A web view takes precedence over a survey, and content with neither does
                        // nothing on click.
                        MDMContent content = item.getData().getContent();
                        if (content.getWebView() != null) {
                            MDMWebView webView = content.getWebView();
                            openWebView(webView);
                        } else if (content.getSurvey() != null) {
                            // get the item
                            MDMInAppItem inAppItem =
                                    InAppManager.findItemById(item.getData().getId(), getApplicationContext());
                            // The survey is shown only if InAppManager finds an in-app item with
                            // this inbox item's id; otherwise the click is ignored.
                            if (inAppItem != null) {
                                // show the in-app item
                                InAppManager.showOnActivity(inAppItem, MDMInboxActivity.this);
                            }
                        }
                    }
                },
                this
        );
    }

    /**
     * Non-null only while the contextual mode is showing; onDestroyActionMode resets it to null.
     */
    private ActionMode actionMode;

    /**
     * Keeps the items whose status equals the given one, in their original order. An empty input
     * gives an empty array.
     */
    private MDMInboxItem[] filterByStatus(MDMInboxItem[] items, MDMInboxItem.Status status) {
        List<MDMInboxItem> filteredItems = new ArrayList<>();
        for (MDMInboxItem item : items) {
            if (item.getStatus() == status) {
                filteredItems.add(item);
            }
        }
        return filteredItems.toArray(new MDMInboxItem[0]);
    }

    /**
     * Builds one full-size page listing the given items, with tabName as its content description
     * and a fresh adapter from createAdapter.
     */
    private RecyclerView createPageView(MDMInboxFeatured featured, MDMInboxItem[] items, String tabName) {

        RecyclerView tabPage = new RecyclerView(this);
        tabPage.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        tabPage.setContentDescription(tabName);
        tabPage.setLayoutManager(new LinearLayoutManager(this));
        tabPage.setAdapter(this.createAdapter(featured, items));

        return tabPage;
    }

    /**
     * Reloads items from storage instead of reusing the cached array, so statuses saved by the
     * action mode are reflected. An item matches if its title or body contains the query, ignoring
     * case; for example, query "Sale" matches title "Summer sale" because both are lowercased.
     * Otherwise any gallery caption can match, and the break adds each item at most once. All
     * three pages get updateItems with null as the featured argument.
     */
    private void applySearchFilter() {
        this.items = InboxManager.loadItems(this);
        List<MDMInboxItem> filteredItems = new ArrayList<>();
        for (MDMInboxItem item : this.items) {
            if (item.getData().getTitle().toLowerCase().contains(query.toLowerCase())
                    || item.getData().getBody().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            } else {
                // Reached only when title and body fail to match. A null or empty gallery leaves
                // the item out.
                MDMGallery[] items = item.getData().getContent().getGallery();
                if (items != null && items.length > 0) {
                    for (MDMGallery galleryItem : items) {
                        if (galleryItem.getCaption().toLowerCase().contains(query.toLowerCase())) {
                            filteredItems.add(item);
                            break;
                        }
                    }

                }

            }
        }
        ((InboxAdapter) this.tabViews.get(0).getAdapter()).updateItems(null, filterByStatus(filteredItems.toArray(new MDMInboxItem[0]), MDMInboxItem.Status.NEW));
        ((InboxAdapter) this.tabViews.get(1).getAdapter()).updateItems(null, filterByStatus(filteredItems.toArray(new MDMInboxItem[0]), MDMInboxItem.Status.BOOKMARK));
        ((InboxAdapter) this.tabViews.get(2).getAdapter()).updateItems(null, filterByStatus(filteredItems.toArray(new MDMInboxItem[0]), MDMInboxItem.Status.ARCHIVED));
    }

    /**
     * Must run after setContentView because it looks up the pager and tab views. It fills
     * tabViews, which every later refresh indexes.
     */
    private void setupContent() {
        this.items = InboxManager.loadItems(this);
        // Anonymous ArrayList subclass whose initializer adds the pages in order new, bookmarked,
        // archived. Each given name becomes the page's content description.
        this.tabViews = new ArrayList<RecyclerView>(){{
            add(createPageView(null, filterByStatus(items, MDMInboxItem.Status.NEW), "NOVO"));
            add(createPageView(null, filterByStatus(items, MDMInboxItem.Status.BOOKMARK), "FAVORITOS"));
            add(createPageView(null, filterByStatus(items, MDMInboxItem.Status.ARCHIVED), "ARQUIVO"));
        }};

        // Get the ViewPager and set its PagerAdapter
        final ViewPager viewPager = findViewById(R.id.activity_main_viewpager);
        // The pager gets a new list holding the same page views, while tabViews stays the list
        // used for indexing.
        viewPager.setAdapter(
                new ViewListPagerAdapter(new ArrayList<>(this.tabViews))
        );

        // set up the tabs
        final TabLayout tabLayout = findViewById(R.id.activity_main_tabs);
        // Links the tab strip with the pager pages.
        tabLayout.setupWithViewPager(viewPager);

        // tab listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab's position.
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

        });

        // load the featured item
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request is started off the UI thread, and any exception is swallowed,
                // leaving the first page without a featured item.
                try {
                    final String url = "https://inbox-gateway.example/featured";
                    HttpClient.send(
                            MDMInboxActivity.this.getApplicationContext(),
                            null,
                            url,
                            HttpClient.HttpMethod.GET,
                            new ResponseCallback() {
                                @Override
                                public void onSuccess(final JSONObject response) {
                                    // parse json
                                    MDMInboxFeatured result = null;
                                    try {
                                        // A failed parse leaves result null, which is passed on
                                        // just like an absent featured item.
                                        result = JsonDateFormats.createGson().fromJson(response.toString(), MDMInboxFeatured.class);
                                    } catch (Throwable ignored) {
                                        result = null;
                                    }
                                    final MDMInboxFeatured finalResult = result;
                                    // call runOnUiThread here.
                                    MDMInboxActivity.this.runOnUiThread(new Runnable() {
                                        // Adapters are updated on the UI thread. The first page is
                                        // refilled from the cached items with status new, together
                                        // with the featured result.
                                        public void run() {
                                            ((InboxAdapter) MDMInboxActivity.this.tabViews.get(0).getAdapter()).updateItems(finalResult, filterByStatus(MDMInboxActivity.this.items, MDMInboxItem.Status.NEW));
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {

                                }

                                // Errors and completion have no handling, so the first page simply
                                // keeps its current content.
                                @Override
                                public void onError(int statusCode) {
                                }
                            }
                    );
                }
                catch(Exception e) {
                }
            }
        }).start();
    }

    /**
     * Resolves at most one redirect through resolveRedirect and adds the adid parameter through
     * appendAdvertisingId. It then opens the result in a Custom Tab that shows the page title.
     */
    private void openWebView(MDMWebView webView) {
        String targetUrl = MDMWebViewActivity.resolveRedirect(webView.getUrl());
        targetUrl = MDMWebViewActivity.appendAdvertisingId(this.getApplicationContext(), targetUrl);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(targetUrl));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back behaviour, so it relaunches the app's launch activity.
        onBackPressed();
        return false;
    }


    @Override
    public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed when the mode is prepared again.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Restores the tabs, ends and clears the mode, then refreshes every page so that changed
        // or removed items move to their new tab. It is also called directly from the selection
        // listener and onActionItemClicked, so actionMode must be non-null when it runs.
        findViewById(R.id.activity_main_tabs).setVisibility(View.VISIBLE);
        actionMode.finish();
        actionMode = null;
        applySearchFilter();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the selection of the page currently shown is acted on, found by using the pager
        // position as an index into tabViews.
        final ViewPager viewPager = findViewById(R.id.activity_main_viewpager);
        for (MDMInboxItem inboxItem : ((InboxAdapter) this.tabViews.get(viewPager.getCurrentItem()).getAdapter()).getSelectedItems()) {
            // Bookmark and archive both save the new status, report it along with the read flag,
            // and move the pager to the matching page, 1 or 2.
            if (item.getItemId() == R.id.action_mode_bookmark) {
                // set status
                inboxItem.setStatus(MDMInboxItem.Status.BOOKMARK);
                // update local storage
                InboxManager.updateItem(inboxItem, this);
                // report status
                InboxManager.reportStatusInBackground(inboxItem.getData(), inboxItem.getStatus(), !inboxItem.isUnread(), this.getApplicationContext());
                // update ui
                viewPager.setCurrentItem(1, true);
            }
            else if (item.getItemId() == R.id.action_mode_archive) {
                // set status
                inboxItem.setStatus(MDMInboxItem.Status.ARCHIVED);
                // update local storage
                InboxManager.updateItem(inboxItem, this);
                // report status
                InboxManager.reportStatusInBackground(inboxItem.getData(), inboxItem.getStatus(), !inboxItem.isUnread(), this.getApplicationContext());
                // update ui
                viewPager.setCurrentItem(2, true);
            }
            else if (item.getItemId() == R.id.action_mode_remove) {
                // Removal deletes the item from storage and then reports it through
                // reportShareInBackground.
                InboxManager.removeItem(inboxItem, this);
                InboxManager.reportShareInBackground(inboxItem.getData(), this.getApplicationContext());
            }
            // A survey has no page to share.
            else if (item.getItemId() == R.id.action_mode_share && inboxItem.getData().getContent().getWebView() != null) {
                // The shared text is the title, a dash and the URL; for example, title News and
                // URL u give "News - u".
                final String text = String.format("%s - %s", inboxItem.getData().getContent().getWebView().getTitle(), inboxItem.getData().getContent().getWebView().getUrl());
                final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
                builder.setType("text/plain");
                builder.setText(text);
                builder.startChooser();
                // Reported without a status, unlike bookmark and archive.
                InboxManager.reportShareWithoutStatusInBackground(inboxItem.getData(), this.getApplicationContext());
            }
        }
        // Every action ends the mode, which refreshes all pages from storage.
        onDestroyActionMode(actionMode);
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        // This menu must contain action_mode_share, because the selection listener looks it up and
        // sets its visibility.
        inflater.inflate(R.menu.menu_action_mode, menu);
        // Close the soft keyboard
        final View view = findViewById(android.R.id.content);
        // Uses the root content view's window token; if the view or the input service is missing,
        // the keyboard step is skipped.
        if (view != null) {
            final InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Returning true lets the mode start.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back starts the package's launch intent, if there is one, and then finishes, instead of
        // returning to the previous screen.
        final Intent intent = this.getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(this.getApplicationContext().getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);                           // Set ContentView

        // Set toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        // Window flags, colors, title and up icon are applied only on API 21 and later; older
        // versions keep the theme defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();                          // Let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Customize statusbar
            String statusBarColor = InboxManager.getInboxStatusBarColor();
            // An empty setting keeps the theme's status bar color. Color.parseColor throws on a
            // malformed value.
            if (!statusBarColor.isEmpty()) {
                window.setStatusBarColor(Color.parseColor(statusBarColor));
            }
            final Toolbar toolbar = findViewById(R.id.main_toolbar);
            setSupportActionBar(toolbar);

            // Customize top colors
            final String primaryColor = InboxManager.getInboxPrimaryColor();
            // One primary color is applied to the collapsed status bar scrim, the toolbar and the
            // tab strip together.
            if (!primaryColor.isEmpty()) {
                final CollapsingToolbarLayout toolbarLayout = findViewById(R.id.main_collapsibleToolbar);
                toolbarLayout.setStatusBarScrimColor(Color.parseColor(primaryColor));
                toolbar.setBackgroundColor(Color.parseColor(primaryColor));
                final CustomTabLayout tabLayout = findViewById(R.id.activity_main_tabs);
                tabLayout.setBackgroundColor(Color.parseColor(primaryColor));
            }

            if (getSupportActionBar() != null) {
                // Customize title
                String title = InboxManager.getInboxLabel();
                if (!title.isEmpty()) {
                    getSupportActionBar().setTitle(title);
                }
                // Customize app drawable
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Tapping this home icon goes through onSupportNavigateUp.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_inbox_icon);
            }
        }

        // The pages are built once the bars are styled. An opening intent that carries a web view
        // extra then opens that page right away.
        setupContent();

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && PushNotifier.hasWebViewExtra(intent)) {
            this.openWebView(PushNotifier.getWebView(intent));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_inbox_search, menu);
        // Style MenuItem
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Lets the expanded search view take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Style SearchView
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(Color.parseColor("#80FFFFFF"));
        searchEditText.setTextColor(Color.parseColor("#FFFFFF"));
        ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.ic_inbox_icon);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String q) {
                // Every keystroke reloads and filters all pages. Submit returns false, so the
                // default submit handling still runs.
                query = q;
                applySearchFilter();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent. A web view extra opens
        // immediately, just as in onCreate.
        setIntent(intent);
        if (intent.getExtras() != null && PushNotifier.hasWebViewExtra(intent)) {
            this.openWebView(PushNotifier.getWebView(intent));
        }
    }

}
