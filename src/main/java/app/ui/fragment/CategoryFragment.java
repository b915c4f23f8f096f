/*
 * Shows the apps of one drawer category in a swipe-to-refresh list, with a loading or no-internet
 * view while there is nothing to show and, when DeviceUtils.isLgDevice() is false or
 * isOpenSoftware() is true and network use is enabled, an adaptive banner. onCreateView reads the
 * DrawerItem from the "category" argument, builds a CategoryAppsLoader for its id and starts a
 * load. Results arrive through showContent, which compares them with currentApps and either
 * installs the list, cross-fades to a new one or leaves it alone. The loader is registered in
 * onResume and unregistered in onPause, and the first load, the retry button and pull-to-refresh
 * all end in loadApps.
 */
package app.ui.fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lge.appcatalog.bean.webservice.response.content.App;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import app.catalog.cache.CategoryAppsLoader;
import app.drawer.AppAdapter;
import app.links.WebServiceClient;
import app.model.AdUnit;
import app.remoteconfig.AppPrefs;
import app.support.Analytics;
import app.support.AnimationHelper;
import app.support.DeviceUtils;
import app.ui.connection.NoInternetView;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives this fragment as its click listener; onClick reacts to btn_no_internet by
     * restarting the load.
     */
    private NoInternetView loadingHelper;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Last list handed to the adapter; null means nothing has been shown yet, which decides
     * between the first-load, cross-fade and no-internet paths in showContent.
     */
    private ArrayList<App> currentApps;
    private DrawerItem drawerItem;
    /**
     * Loader for this category's apps, created once per view with the category id and registered
     * only while the fragment is resumed.
     */
    private CategoryAppsLoader categoryPresenter;

    /**
     * Computes an anchored adaptive banner size for the current orientation from the screen width
     * in dp; for example 1080 px at density 2.75 gives 392.7, truncated to 392 dp. Needs an
     * attached activity, since getActivity() is dereferenced.
     */
    private AdSize createAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Builds a new AppAdapter on every call rather than updating the old one, and records items in
     * currentApps so the next showContent compares against what is on screen. When detached
     * nothing happens and currentApps keeps its old value.
     */
    private void setAppsAdapter(ArrayList<App> items) {
        if (getActivity() != null) {
            ArrayAdapter<App> adapter = new AppAdapter(getActivity(),
                    R.layout.cardview_apps_by_category_app, items);

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            currentApps = items;
            Log.d("AppCatalogLog", getClass().getSimpleName() + " - populate: changing content");
        }
    }

    /**
     * Hides the list, shows the loading state and starts a fresh load; used both for the first
     * load and for the retry button.
     */
    private void resetView() {
        refreshLayout.setVisibility(View.GONE);
        loadingHelper.showLoading();
        categoryPresenter.loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the loader only when a category was read; onPause uses the same guard, so
        // register and unregister stay paired.
        if (drawerItem != null) {
            categoryPresenter.register();
        }
        // Re-enables the pull-to-refresh that onPause switched off.
        refreshLayout.setEnabled(true);
        Analytics.logCurrentScreen((AppCompatActivity) getActivity());
    }

    /**
     * Takes a load result, where null means nothing could be fetched. When attached it first stops
     * the refresh spinner so a pull ends whatever the outcome; when detached the result is
     * dropped.
     */
    public void showContent(ArrayList<App> items) {
        if (getActivity() != null) {
            refreshLayout.setRefreshing(false);

            if (items == null) {
                Log.d("AppCatalogLog", getClass().getSimpleName() + " - populate: no content to show");
                // Has no internet and has no content to show
                if (currentApps == null) {
                    refreshLayout.setVisibility(View.GONE);
                    loadingHelper.showNoInternet();
                }

            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                loadingHelper.hide();

                // First result: install it directly and fade the list in.
                if (currentApps == null) {
                    setAppsAdapter(items);
                    AnimationHelper.fadeIn(getActivity(), listView, null);

                } else if (!currentApps.equals(items)) {
                    // A different list (ArrayList.equals compares element by element) first fades
                    // the old one out; ContentAnimationListener installs the new list only when
                    // that animation ends.
                    AnimationHelper.fadeOut(getActivity(), listView, new ContentAnimationListener(items));

                } else {
                    Log.d("AppCatalogLog", getClass().getSimpleName() + " - populate: content did not change");
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onRefresh() {
        // Reloads only when a network is available and AppPrefs allows network use. Both rejection
        // paths stop the spinner here, since no result will come to stop it; after a real reload
        // it stays until showContent clears it.
        if (WebServiceClient.isNetworkAvailable(getActivity())) {
            if (AppPrefs.isNetworkEnabled()) {
                // Refresh apps
                categoryPresenter.loadApps();
                // Refresh the drawer
                Intent i = new Intent();
                // A local broadcast with the UPDATE_DRAWER action asks the drawer to reload along
                // with the apps.
                i.setAction("com.lge.appcatalog.UPDATE_DRAWER");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps_by_category, container, false);

        // Setup SwipeRefresh Layout
        refreshLayout = view.findViewById(R.id.swipe_refresh_category);
        refreshLayout.setOnRefreshListener(this);

        listView = view.findViewById(R.id.appsByCategoryListView);
        loadingHelper = new NoInternetView(view.findViewById(R.id.loader), this);

        // The fragment must be created with a DrawerItem under the "category" argument; its id
        // keys the loader.
        drawerItem = getArguments().getParcelable("category");
        categoryPresenter = new CategoryAppsLoader(this, drawerItem.getId());

        // Each new view starts with no list, so its first result takes the fade-in path.
        currentApps = null;
        resetView();

        // Banner only when isLgDevice() is false or isOpenSoftware() is true, and only when
        // AppPrefs allows network use.
        if (!DeviceUtils.isLgDevice() || DeviceUtils.isOpenSoftware()) {

            if (AppPrefs.isNetworkEnabled()) {

                // START AD MODULE
                FrameLayout plugin = view.findViewById(R.id.banner_container_category);
                AdView adView = new AdView(view.getContext());

                AdSize adSize = createAdSize();

                adView.setAdSize(adSize);
                String categTitle = " - ";
                if (drawerItem != null) {
                    categTitle = getCategoryTitle();
                }
                // The ad unit is looked up by the category's screen title.
                String adUnit = AdUnit.findAdUnit(getCategoryTitle());
                Log.d("AppsByCategory", categTitle + " CATEG -> " + categTitle + " - AD-UNIT -> " + adUnit);

                adView.setAdUnitId(adUnit);
                // The container is sized to the banner height before the ad is loaded.
                ViewGroup.LayoutParams layoutParams = plugin.getLayoutParams();
                layoutParams.height = adSize.getHeightInPixels(getActivity());
                plugin.addView(adView);

                // previne erro com banner sendo instanciado e componente já em estado destruído
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // onAdLoaded can arrive after the fragment is detached, when getContext()
                        // is null; then the layout is left untouched.
                        if (CategoryFragment.this.getContext() != null) {
                            Context context = CategoryFragment.this.getContext().getApplicationContext();
                            if (context != null) {
                                int paddingBottom = adSize.getHeightInPixels(context);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                // Replaces the refresh layout's params with full-size FrameLayout
                                // params whose bottom margin equals the banner height, so the list
                                // ends where the banner begins.
                                params.setMargins(0, 0, 0, paddingBottom);
                                refreshLayout.setLayoutParams(params);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("AppsByCategory", "AD-MANAGER - onAdFailedToLoad" + " code:" + adError.getCode() + "- message:" + adError.getMessage());
                        super.onAdFailedToLoad(adError);
                    }
                });
                // END AD MODULE

                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
        return view;
    }

    // Retry loading when the no-internet button is clicked
    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == R.id.btn_no_internet) {
            resetView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawerItem != null) {
            categoryPresenter.unregister();
        }
        // Disables pull-to-refresh while paused; onResume turns it back on.
        refreshLayout.setEnabled(false);
    }

    /**
     * Relies on drawerItem, which onCreateView sets from the arguments.
     */
    public String getCategoryTitle() {
        return drawerItem.getScreenTitle();
    }

    /**
     * Private class used to control the animation of swapping the old view with the content view.
     */
    private class ContentAnimationListener implements Animation.AnimationListener {

        /**
         * List to install once the fade-out finishes.
         */
        private ArrayList<App> content;

        public ContentAnimationListener(ArrayList<App> content) {
            this.content = content;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Runs after the fade-out; if the fragment is still attached it hides the loader,
            // installs the list, which also updates currentApps, and fades the list back in.
            if (getActivity() != null) {
                loadingHelper.hide();
                setAppsAdapter(content);
                AnimationHelper.fadeIn(getActivity(), listView, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Nothing to do
        }

    }
}
