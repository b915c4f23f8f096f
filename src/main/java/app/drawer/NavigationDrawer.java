/*
 * Turns the activity's DrawerLayout, toolbar button and ListView into a section navigator. The
 * list starts as a loading row wrapped with home, separators and settings. setDrawerContent later
 * swaps in a catalog, fading out and in when the list differs, or shows a no-connection row if
 * nothing is on screen yet. A tap on an item logs an analytics event, clears the fragment back
 * stack and shows the highlights, category or settings screen. currentPosition, currentSection and
 * needsRefresh let it skip repeated taps. register and unregister attach a local broadcast
 * receiver that opens the drawer or reloads categories.
 */
package app.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lge.appcatalog.activity.MainActivity;
import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import app.catalog.cache.CategoriesLoader;
import app.model.DrawerItemType;
import app.model.SectionType;
import app.support.Analytics;
import app.support.AnimationHelper;
import app.ui.fragment.CategoryFragment;
import app.ui.fragment.SettingsFragment;

import java.util.ArrayList;

public class NavigationDrawer implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MainActivity activity;
    /**
     * The catalog-based list now on screen, or null until one is shown. The loading and
     * no-connection placeholders never set it, so the first real catalog after them appears
     * without a fade-out.
     */
    private ArrayList<DrawerItem> drawerItems;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Index of the last row acted on. A tap at this same index does nothing unless needsRefresh is
     * set.
     */
    private int currentPosition;
    /**
     * Always the last index, where withNavigationItems puts the settings row.
     */
    private int settingsPosition;
    private DrawerItemType currentSection;
    private DrawerBroadcastReceiver updateReceiver;
    private CategoriesLoader loader;
    /**
     * Set each time a new adapter goes in, so that a tap at the unchanged index still navigates
     * once.
     */
    private boolean needsRefresh;

    public NavigationDrawer(MainActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.drawerItems = null;
        this.needsRefresh = false;

        currentPosition = 0;
        currentSection = DrawerItemType.HIGHLIGHTS;
        loader = new CategoriesLoader(activity, this);
        updateReceiver = new DrawerBroadcastReceiver();

        drawerLayout = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        );
        // Makes the toolbar icon match the drawer's present state. The listener added next keeps
        // it in step on later opens and closes.
        toggle.syncState();
        drawerLayout.addDrawerListener(toggle);

        drawerList = activity.findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(this);

        toolbar.setNavigationOnClickListener(this);

        // Shows the loading placeholder at once, then asks the loader for categories.
        reload();
    }

    private class DrawerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action falls through and is ignored. Nothing arrives here until register
            // has been called.
            switch (action) {
                case "com.lge.appcatalog.OPEN_DRAWER":
                    openDrawer();
                    break;
                case "com.lge.appcatalog.UPDATE_DRAWER":
                    loader.loadCategories();
                    break;
            }
        }
    }

    /**
     * Wraps a catalog as home, separator, catalog rows, separator, settings. For example, 3
     * categories give 7 rows, and settingsPosition becomes 6.
     */
    private ArrayList<DrawerItem> withNavigationItems(ArrayList<DrawerItem> catalog) {
        // The items are inserted into a shallow copy, so the caller's list stays unchanged.
        ArrayList<DrawerItem> items = (ArrayList<DrawerItem>) catalog.clone();

        // Adding home and separator into the drawer
        DrawerItem separator = new DrawerItem();
        separator.setType(DrawerItemType.SEPARATOR.getType());
        items.add(0, separator);
        // The same separator object is used both above and below the catalog rows.
        items.add(separator);

        DrawerItem home = new DrawerItem();
        home.setType(DrawerItemType.HIGHLIGHTS.getType());
        home.setIcon("android.resource://" + activity.getPackageName() + "/" + R.drawable.ic_baseline_home_24);
        home.setName(activity.getResources().getString(R.string.home));
        items.add(0, home);

        DrawerItem settings = new DrawerItem();
        settings.setType(DrawerItemType.SETTINGS.getType());
        settings.setIcon("android.resource://" + activity.getPackageName() + "/" + R.drawable.ic_settings);
        settings.setName(activity.getResources().getString(R.string.settings));
        items.add(settings);

        settingsPosition = items.size() - 1;

        return items;
    }

    private void reload() {
        populateDrawer(loadingItems());
        loader.loadCategories();
    }

    private ArrayList<DrawerItem> loadingItems() {
        DrawerItem loading = new DrawerItem();
        loading.setType(DrawerItemType.LOADING.getType());
        loading.setName(activity.getString(R.string.loading));

        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(loading);
        return withNavigationItems(items);
    }

    private ArrayList<DrawerItem> noConnectionItems() {
        DrawerItem noConnection = new DrawerItem();
        noConnection.setType(DrawerItemType.NO_CONNECTION.getType());
        noConnection.setIcon("android.resource://" + activity.getPackageName() + "/" + R.drawable.ic_baseline_cloud_off_24);
        noConnection.setName(activity.getResources().getString(R.string.no_internet));

        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(noConnection);
        return withNavigationItems(items);
    }

    private void populateDrawer(final ArrayList<DrawerItem> drawerItems) {
        if (activity != null) {
            // A new adapter is built on every call, and it replaces the old one outright.
            ArrayAdapter adapter = new DrawerAdapter(activity, drawerItems);
            drawerList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            needsRefresh = true; //a new adapter was inserted, so we have to "refresh" selected position
            Log.d("AppCatalogLog", NavigationDrawer.class.getSimpleName() + " - populateDrawer: changing content");
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public String currentScreenTitle() {
        // Reads the title from whatever row the current adapter holds at currentPosition.
        return ((DrawerItem) drawerList.getItemAtPosition(currentPosition)).getScreenTitle();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Simulates a tap so the usual onItemClick path runs: analytics, fragment switch and drawer
     * close.
     */
    public void selectSettingsItem() {
        drawerList.performItemClick(
                drawerList.getAdapter().getView(settingsPosition, null, null),
                settingsPosition,
                drawerList.getAdapter().getItemId(settingsPosition));
    }

    /**
     * A null catalog leaves any shown content in place. A catalog equal (by List.equals, element
     * by element) to the shown one changes nothing. A different catalog is swapped in through a
     * fade-out.
     */
    public void setDrawerContent(ArrayList<DrawerItem> catalog) {
        if (activity != null) {
            if (catalog == null) {
                Log.d("AppCatalogLog", NavigationDrawer.class.getSimpleName() + " - populateDrawer: no content to show");
                /*
                 * Without a catalog the UI shows a no connection message,
                 * but only if nothing is being shown yet.
                 */
                if (drawerItems == null) {
                    populateDrawer(noConnectionItems());
                }
            } else {
                // The catalog is wrapped first, so the comparison covers the navigation rows as
                // well.
                ArrayList<DrawerItem> newDrawerItems = withNavigationItems(catalog);
                if (drawerItems == null) {
                    //Nothing is shown yet and we have new content, so let's show it
                    populateDrawer(newDrawerItems);
                    drawerItems = newDrawerItems;
                    AnimationHelper.fadeIn(activity, drawerList, null);
                } else if (!newDrawerItems.equals(drawerItems)) {
                    //We have old content on screen, so we will fade out and then fade in with the new content
                    AnimationHelper.fadeOut(activity, drawerList, new PopulateAnimationListener(newDrawerItems));
                } else {
                    Log.d("AppCatalogLog", NavigationDrawer.class.getSimpleName() + " - populateDrawer: content did not change");
                }
            }
        }
    }

    /**
     * Holds the new list until the fade-out ends, then installs it and fades back in. drawerItems
     * changes only at that point, so calls made during the fade still compare against the old
     * list.
     */
    private class PopulateAnimationListener implements Animation.AnimationListener {

        private ArrayList<DrawerItem> items;

        public PopulateAnimationListener(ArrayList<DrawerItem> items) {
            this.items = items;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (activity != null) {
                populateDrawer(items);
                drawerItems = items;
                AnimationHelper.fadeIn(activity, drawerList, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onClick(View view) {
        // The toggle acts only when MainApplication.isLanguageChanged() returns true; otherwise
        // the click is dropped and nothing is logged.
        if (!MainApplication.isLanguageChanged()) {
            return;
        }

        // Built from the main-screen label with spaces turned into underscores, then "_", the
        // click label, and "_drawer".
        String action = Analytics.AnalyticsSource.MAIN_SCREEN.getLabel().replace(" ", "_") +
                "_" + Analytics.AnalyticsEvent.CLICK.getLabel() +
                "_drawer";
        Analytics.logEvent(activity,
                action,
                "SKIP_EVENT_PARAM",
                null);

        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrawerItem item = (DrawerItem) drawerList.getItemAtPosition(position);
        // This works because each type string matches its constant name. An unknown string makes
        // valueOf throw IllegalArgumentException.
        DrawerItemType type = DrawerItemType.valueOf(item.getType());

        String action = Analytics.AnalyticsSource.DRAWER.getLabel() +
                "_" + Analytics.AnalyticsEvent.CLICK.getLabel() +
                "_" + SectionType.toSlug(item.getScreenTitle());
        // The whole action goes through toSlug, which lowercases it and turns spaces into
        // underscores unless it equals an alias.
        Analytics.logEvent(activity,
                SectionType.toSlug(action),
                "SKIP_EVENT_PARAM",
                null);

        // A repeat tap on the same row with no new adapter skips navigation, but the drawer still
        // closes below.
        if (position != currentPosition || needsRefresh) {
            if (type == DrawerItemType.NO_CONNECTION) {
                // The no-connection row acts as a retry. The early return keeps the drawer open
                // and leaves currentPosition and needsRefresh as they are.
                reload();
                return;
            }
            needsRefresh = false;
            currentPosition = position;
            activity.setScreenTitle(currentScreenTitle());

            switch (type) {
                case HIGHLIGHTS:
                    if (currentSection != DrawerItemType.HIGHLIGHTS) {
                        // Popping inclusive goes down to the bottom of the back stack, revealing
                        // the root highlights screen.
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Analytics.logScreenNamed(activity, Analytics.HomeSection.HIGHLIGHTS.getLabel());
                    }
                    break;
                case CATEGORY:
                    // Always rebuilds, even when a category is already shown, because the tapped
                    // category may be a different one.
                    activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("category", item);
                    Fragment categoryFragment = new CategoryFragment();
                    categoryFragment.setArguments(arguments);
                    activity.showFragment(categoryFragment, CategoryFragment.class.getName());
                    break;
                case SETTINGS:
                    if (currentSection != DrawerItemType.SETTINGS) {
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Fragment settingsFragment = new SettingsFragment();
                        activity.showFragment(settingsFragment, SettingsFragment.class.getName());
                    }
                    break;
                // Separator and loading rows navigate nowhere, but their position, title and type
                // are still recorded.
                default:
                    break;
            }
            currentSection = type;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Must be paired with unregister, which removes this same receiver instance and stops the
     * loader.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.appcatalog.UPDATE_DRAWER");
        filter.addAction("com.lge.appcatalog.OPEN_DRAWER");
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, filter);

        loader.register();
    }

    /**
     * Leaves needsRefresh alone, so a tap on row 0 right after a reset is skipped unless a new
     * adapter went in.
     */
    public void reset() {
        this.currentPosition = 0;
        this.currentSection = DrawerItemType.HIGHLIGHTS;
    }

    /**
     * Lets callers keep currentSection in sync when screens change without going through the
     * drawer.
     */
    public void setCurrentSection(DrawerItemType section) {
        this.currentSection = section;
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);

        loader.unregister();
    }
}
