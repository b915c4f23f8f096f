/*
 * Shows the home screen as a list of blocks in a swipe-to-refresh layout, plus an optional
 * adaptive banner. Two paths feed it: populateContent takes a list, first the cached blocks read
 * in onCreateView, and installs it directly or cross-fades to it, while populateHomeContent takes
 * online results, preloads every block item's icon through Picasso and installs the list only
 * after all fetches have answered. pendingBlocks and pendingPreloads hold the preload's state,
 * currentBlocks the list installed by the direct path. Touch tracking and updateRefreshEnabled
 * keep pull-to-refresh off unless the reported scroll state is idle, and the adapter's auto-scroll
 * is paused whenever the list is replaced or the fragment pauses.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.Block;
import com.lge.appcatalog.bean.webservice.response.content.BlockItem;
import com.lge.appcatalog.v2.R;

import app.catalog.cache.HighlightLoader;
import app.drawer.BlockAdapter;
import app.links.WebServiceClient;
import app.model.AdUnit;
import app.remoteconfig.AppPrefs;
import app.support.Analytics;
import app.support.AnimationHelper;
import app.support.DeviceUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private BlockAdapter blockAdapter;
    /**
     * True from any touch on the refresh layout until UP or CANCEL; while set,
     * updateRefreshEnabled leaves the layout alone.
     */
    private boolean touching;
    /**
     * Whether a refresh started by onRefresh is in flight; updateRefreshEnabled uses it to restore
     * the spinner state.
     */
    private boolean refreshing;
    /**
     * Online list whose icons are being preloaded; while non-null it stops any other online result
     * from starting a new preload.
     */
    private ArrayList<Block> pendingBlocks;
    /**
     * List installed through populateContent; null until then, and reset on each new view.
     */
    private ArrayList<Block> currentBlocks;
    private HighlightLoader homePresenter;
    /**
     * Icon fetches still to answer for the current preload; raised by countBlockItems and lowered
     * by each fetch callback.
     */
    private int pendingPreloads = 0;


    /**
     * Anchored adaptive banner size from the screen width in dp; for example 1440 px at density
     * 3.5 gives 411.4, truncated to 411 dp.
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
     * Returning false leaves the event unconsumed, so the refresh layout still handles the
     * gesture; only the touching flag is recorded.
     */
    private boolean trackTouch(View v, MotionEvent ev) {
        touching = ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL;
        return false;
    }

    /**
     * Pauses the outgoing adapter's auto-scroll before it is replaced, then installs items if
     * still attached.
     */
    private void applyBlocks(ArrayList<Block> items) {
        if (blockAdapter != null) {
            blockAdapter.pauseAutoScroll();
        }

        if (getActivity() != null) {
            setupAdapter(items);
        }
    }

    /**
     * Same pause as applyBlocks, but routes the list into the icon preload instead of installing
     * it at once.
     */
    private void updateOnline(ArrayList<Block> homeBlocks) {
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso updateContentOnline");
        if (blockAdapter != null) {
            blockAdapter.pauseAutoScroll();
        }
        if (getActivity() != null) {
            updateListOnline(homeBlocks);
        }
    }

    /**
     * Each install creates a new BlockAdapter that also serves as the list's scroll listener,
     * starts its auto-scroll and re-enables pull-to-refresh.
     */
    private void setupAdapter(ArrayList<Block> items) {
        blockAdapter = new BlockAdapter(this,
                R.layout.cardview_apps_by_category_app, items);
        listView.setAdapter(blockAdapter);
        listView.setOnScrollListener(blockAdapter);
        blockAdapter.notifyDataSetChanged();
        currentBlocks = items;
        blockAdapter.resumeAutoScroll();
        refreshLayout.setEnabled(true);
    }

    private void updateListOnline(ArrayList<Block> items) {
        // Set first: icons already in memory answer at once, and the last answer clears it.
        pendingBlocks = items;
        preloadImages(items);
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso updateListViewOnline: changing content");
    }

    /**
     * Example: blocks with 3 and 2 items set pendingPreloads to 5; the fifth callback brings it to
     * 0, which clears pendingBlocks so the next online result can preload, drops the loader's
     * temporary home data and installs blocks with a fade-in. The previous adapter's auto-scroll
     * was already paused in updateOnline. synchronized keeps the decrement and the zero check
     * together.
     */
    private synchronized void onBlockPreloaded(ArrayList<Block> blocks) {
        pendingPreloads--;
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso elementsPicasso: " + pendingPreloads);
        // Failed loads count down too, so one broken icon does not hold the list back.
        if (pendingPreloads == 0) {
            pendingBlocks = null;
            homePresenter.clearHomeTemp();
            AnimationHelper.fadeIn(getActivity(), listView, null);
            blockAdapter = new BlockAdapter(this,
                    R.layout.cardview_apps_by_category_app, blocks);
            listView.setAdapter(blockAdapter);
            listView.setOnScrollListener(blockAdapter);
            blockAdapter.notifyDataSetChanged();
            blockAdapter.resumeAutoScroll();
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * Counts all the block items' icons, so we can track the end of the preload.
     *
     * @param blocks to be counted
     */
    private void countBlockItems(ArrayList<Block> blocks) {
        // Null or empty item lists add nothing, matching preloadImages, where they start no fetch.
        // The total is added to rather than reset, so it includes any count still outstanding.
        for (Block b : blocks) {
            if (b.getItems() != null) {
                if (!b.getItems().isEmpty()) {
                    List<BlockItem> items = b.getItems();
                    pendingPreloads += items.size();
                }
            }
        }
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso total elements " + pendingPreloads);
    }

    private void preloadImages(final ArrayList<Block> blocks) {
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso initPreload executeBackgroundImagesPicasso");

        // Counting comes before the first fetch, so callbacks that answer at once see the full
        // total and only the last one reaches zero.
        countBlockItems(blocks);
        for (final Block b : blocks) {
            if (b.getItems() != null) {
                List<BlockItem> items = b.getItems();
                Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso initPreload to " + items.size() + " BlockItem");

                for (final BlockItem item : items) {
                    String icon = item.getIcon();
                    // Banner-type blocks load the icon URL with "?height=480" appended; other
                    // blocks use it unchanged.
                    if ("banners".equals(b.getType())) {
                        icon = item.getIcon().concat("?height=480");
                    }

                    RequestCreator picasso = Picasso.with(getActivity()).load(icon);
                    // Ensure to use the cache when offline
                    if (!AppPrefs.isNetworkEnabled()) {
                        picasso.networkPolicy(NetworkPolicy.OFFLINE);
                    }

                    // fetch only fills Picasso's cache without a target view; both callbacks
                    // report to onBlockPreloaded with the whole list.
                    picasso.fetch(new Callback() {

                        @Override
                        public void onSuccess() {
                            Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso success banner: " +
                                    item.getIcon().concat("?height=480") + " Name: " + item.getName());
                            onBlockPreloaded(blocks);
                        }

                        @Override
                        public void onError() {
                            Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso onError: " +
                                    item.getIcon().concat("?height=480"));
                            onBlockPreloaded(blocks);
                        }
                    });
                }
            }
        }
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso finishedPreload");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the auto-scroll paused in onPause, once an adapter exists.
        if (blockAdapter != null) {
            blockAdapter.resumeAutoScroll();
        }
        homePresenter.register();
        refreshLayout.setEnabled(true);

        // The screen is logged only when the parent fragment manager's back stack is empty.
        if (getParentFragmentManager().getBackStackEntryCount() == 0) {
            Analytics.logCurrentScreen((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Public hook fed with a ViewPager scroll state: enables pull-to-refresh only when that state
     * is idle, then makes the spinner match the refreshing flag. Does nothing while a finger is
     * down, so an ongoing gesture is not changed under it.
     */
    public void updateRefreshEnabled(int scrollState) {
        if (!touching) {
            refreshLayout.setEnabled(scrollState == ViewPager.SCROLL_STATE_IDLE);

            if (refreshLayout.isRefreshing() != refreshing) {
                refreshLayout.setRefreshing(refreshing);
            }
        }
    }

    /**
     * Direct path: null keeps whatever is shown and just re-enables pull-to-refresh; otherwise the
     * first list is installed and faded in, a different list cross-fades through
     * BlockAnimationListener, and an equal one (ArrayList.equals, element by element) is left
     * alone. Stopping the spinner and clearing refreshing come first whatever the outcome.
     */
    public void populateContent(ArrayList<Block> items) {
        if (getActivity() != null) {
            refreshLayout.setRefreshing(false);
            refreshing = false;

            if (items == null) {
                Log.d("AppCatalogLog", getClass().getSimpleName() + " - populate: no content to show");
                refreshLayout.setEnabled(true);

            } else {
                if (currentBlocks == null) {
                    // Aplica os blocos na primeira carga da home
                    applyBlocks(items);
                    AnimationHelper.fadeIn(getActivity(), listView, null);

                } else if (!currentBlocks.equals(items)) {
                    // Atualiza no caso em que o conteúdo já foi carregado e ambos conteúdos não são
                    // iguais
                    AnimationHelper.fadeOut(getActivity(), listView, new BlockAnimationListener(items));

                } else {
                    Log.d("AppCatalogLog", getClass().getSimpleName() + " - populate: content did not change");
                }
            }
        }
    }

    /**
     * Handles online results; a new list is preloaded only when nothing is pending, so later
     * different results are ignored while pendingBlocks is being preloaded.
     */
    public void populateHomeContent(final ArrayList<Block> homeBlocks) {
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON homeContent : " + homeBlocks);

        if (getActivity() != null) {
            Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON getActivity() != null");
            refreshLayout.setRefreshing(false);
            refreshing = false;

            if (homeBlocks == null) {
                Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON: no content to show");
                // A null online result drops the loader's temporary home data, as a finished
                // preload does, and leaves the list as it is.
                homePresenter.clearHomeTemp();
            } else {
                if (pendingBlocks == null) {
                    Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON currente home content is null");
                    updateOnline(homeBlocks);
                } else if (!pendingBlocks.equals(homeBlocks)) {
                    Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON: currentHomeContent");
                } else {
                    Log.d("AppCatalogLog", getClass().getSimpleName() + " - Picasso populateON: content did not change");
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        Log.d("AppCatalogLog", getClass().getSimpleName() + " - onRefresh");
        // refreshing is set only when a load actually starts, so updateRefreshEnabled restores the
        // spinner only for real refreshes; both rejection paths clear it and stop the spinner at
        // once.
        if (WebServiceClient.isNetworkAvailable(getActivity())) {
            if (AppPrefs.isNetworkEnabled()) {
                refreshing = true;
                // Refresh home
                homePresenter.loadHome();

                Intent i = new Intent();
                // A local broadcast with the UPDATE_DRAWER action asks the drawer to reload too.
                i.setAction("com.lge.appcatalog.UPDATE_DRAWER");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            } else {
                refreshing = false;
                refreshLayout.setRefreshing(false);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            refreshing = false;
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listView = view.findViewById(R.id.list_view);
        touching = false;

        // Setup SwipeRefresh Layout
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Observes touches without consuming them, only to maintain touching.
        refreshLayout.setOnTouchListener((v, ev) -> trackTouch(v, ev));

        homePresenter = new HighlightLoader(this);
        // The cached blocks may be null; then populateContent takes its no-content branch and only
        // enables pull-to-refresh.
        ArrayList<Block> blocks = homePresenter.getCachedBlocks();
        // A new view has no list yet, so the first populate takes the first-load path.
        currentBlocks = null;
        populateContent(blocks);

        // Banner only when isLgDevice() is false or isOpenSoftware() is true and network use is
        // allowed; the unit is looked up under "highlights".
        if (!DeviceUtils.isLgDevice() || DeviceUtils.isOpenSoftware()) {
            if (AppPrefs.isNetworkEnabled()) {
                FrameLayout plugin = view.findViewById(R.id.banner_container_home);
                AdView adView = new AdView(view.getContext());

                String adUnit = AdUnit.findAdUnit("highlights");
                AdSize adSize = createAdSize();

                adView.setAdSize(adSize);
                adView.setAdUnitId(adUnit);
                ViewGroup.LayoutParams layoutParams = plugin.getLayoutParams();
                // The container is sized to the banner height before the ad is loaded.
                layoutParams.height = adSize.getHeightInPixels(getActivity());
                plugin.addView(adView);

                // previnie erro com banner sendo instanciado e componente já em estado destruído
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Skipped when the fragment has no context any more; otherwise the refresh
                        // layout gets full-size FrameLayout params with a bottom margin equal to
                        // the banner height.
                        if (HomeFragment.this.getContext() != null) {
                            Context context = HomeFragment.this.getContext().getApplicationContext();
                            if (context != null) {
                                int paddingBottom = adSize.getHeightInPixels(context);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                params.setMargins(0, 0, 0, paddingBottom);
                                refreshLayout.setLayoutParams(params);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // The superclass click callback runs only when MainApplication reports a
                        // language change; otherwise the click stops here.
                        if (!MainApplication.isLanguageChanged()) {
                            return;
                        }
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("Home", "AD-MANAGER - onAdFailedToLoad" + " code:" + adError.getCode() + "- message:" + adError.getMessage());
                        super.onAdFailedToLoad(adError);
                    }
                });

                Log.d("Home", "AD-MANAGER - Loading Ad Id = " + adUnit);
                // Create an ad request.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scroll, unregisters the loader and disables refresh while paused; onResume
        // undoes all three.
        if (blockAdapter != null) {
            blockAdapter.pauseAutoScroll();
        }
        homePresenter.unregister();
        refreshLayout.setEnabled(false);
    }

    /**
     * Private class used to control the animation of swapping the old view with the content view.
     */
    private class BlockAnimationListener implements Animation.AnimationListener {

        /**
         * Blocks to install when the fade-out finishes.
         */
        private ArrayList<Block> blocks;

        public BlockAnimationListener(ArrayList<Block> blocks) {
            this.blocks = blocks;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After the fade-out, if still attached, installs the blocks through applyBlocks,
            // which pauses the outgoing adapter first, and fades the list back in.
            if (getActivity() != null) {
                applyBlocks(blocks);
                AnimationHelper.fadeIn(getActivity(), listView, null);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Nothing to do
        }

    }

}
