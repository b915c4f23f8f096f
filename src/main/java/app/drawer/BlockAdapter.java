/*
 * Turns a list of Block records into list rows of several kinds: an action button, a row of app
 * cards, a single banner image, an auto-scrolling banner carousel, title and subtitle text,
 * spacers and dividers. Per-position caches of card views, pager adapters, auto-scrollers and
 * click listeners outlive view recycling, so each rebind reattaches the same objects to whichever
 * row now shows that position. At most one video plays at a time: a banner click adds a YouTube
 * player fragment through the host's child fragment manager into a slot whose view id is position
 * + 1, and the adapter records that fragment and its banner position. Closing, finishing, or
 * scrolling the banner out of view removes the fragment, and the auto-scroll timers are stopped
 * and restarted around playback.
 */
package app.drawer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.Block;
import com.lge.appcatalog.bean.webservice.response.content.BlockItem;
import com.lge.appcatalog.v2.R;

import app.model.ViewType;
import app.support.Analytics;
import app.support.ClickTracker;
import app.support.ImageLoader;
import app.links.LinkOpener;
import app.ui.card.AppCardView;
import app.ui.fragment.HomeFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.surfstudio.infinitepageindicator.InfiniteCirclePageIndicator;

public class BlockAdapter extends ArrayAdapter<Block> implements AbsListView.OnScrollListener {
    /**
     * Same list passed to the ArrayAdapter constructor; every lookup by position reads from here.
     */
    private List<Block> blocks;
    /**
     * App card views built once per list position, keyed by position, and re-added on each bind.
     */
    private SparseArray<ArrayList<View>> appViews;
    /**
     * One auto-scroller per multi-item banner position, created on first bind and kept so timer
     * and page survive recycling.
     */
    private SparseArray<BannerAutoScroller> autoScrollers;
    private SparseArray<InfinitePagerAdapter> bannerAdapters;
    /**
     * Outer key is the list position and inner key is the item index; single banners store their
     * listener under index 0.
     */
    private SparseArray<SparseArray<VideoBannerClickListener>> clickListeners;
    private HomeFragment host;
    private int screenWidth;
    /**
     * The player container now made visible; activateVideoContainer hides the previous one before
     * switching.
     */
    private LinearLayout activeVideoContainer;
    /**
     * Set only when playback starts and cleared when a new video opens; read when onScroll logs a
     * close.
     */
    private String currentVideoName;

    /**
     * Records which list position owns the active video, so onScroll and resumeAutoScroll can
     * single it out.
     */
    private void setActiveBannerPosition(int activeBannerPosition) {
        this.activeBannerPosition = activeBannerPosition;
    }

    /**
     * -1 means no banner owns a video.
     */
    private int activeBannerPosition;
    /**
     * The player fragment currently added to the host, or null; VideoBannerClickListener compares
     * against it to ignore stale callbacks.
     */
    private YouTubePlayerSupportFragment activeVideo;


    /**
     * Counts app and multi-item banner blocks only to size the caches; an unknown type string
     * makes ViewType.valueOf throw IllegalArgumentException.
     */
    public BlockAdapter(HomeFragment host, int textViewResourceId, List<Block> blocks) {
        super(host.getActivity(), textViewResourceId, blocks);
        this.host = host;
        this.blocks = blocks;
        int appsCount = 0, bannersCount = 0;
        for (Block block : blocks) {
            switch (ViewType.valueOf(block.getType().toUpperCase())) {
                case APPS:
                    appsCount++;
                    break;
                case BANNERS:
                    // Single-item banners get no scroller or pager adapter, so they are not
                    // counted.
                    if (block.getItems().size() > 1) bannersCount++;
                    break;
            }
        }
        appViews = new SparseArray<>(appsCount);
        autoScrollers = new SparseArray<>(bannersCount);
        bannerAdapters = new SparseArray<>(bannersCount);
        clickListeners = new SparseArray<>();
        activeBannerPosition = -1;
        activeVideoContainer = null;

        // Screen width is used to size banners by their ratio
        DisplayMetrics metrics = new DisplayMetrics();
        host.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings are upper-cased before lookup, so lower-case values from the response map
        // onto ViewType constants.
        if (ViewType.valueOf(blocks.get(position).getType().toUpperCase()) != ViewType.BANNERS) {
            return ViewType.valueOf(blocks.get(position).getType().toUpperCase()).ordinal();
        } else {
            // Multi-item banners use an extra view type after all ViewType values
            if (blocks.get(position).getItems().size() == 1) return ViewType.BANNERS.ordinal();
            else return ViewType.values().length;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppsHolder appsHolder;
        TitleHolder titleHolder;
        BannerHolder bannerHolder;
        SingleBannerHolder singleBannerHolder;
        ButtonHolder buttonHolder;
        // convertView is only reused for the same view type, so each case can cast its tag to its
        // own holder class.
        View view = convertView;
        Block block = blocks.get(position);
        ViewType type = ViewType.valueOf(block.getType().toUpperCase());

        switch (type) {
            case BUTTON:
                if (convertView == null) {
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_button, parent, false);
                    buttonHolder = new ButtonHolder();
                    buttonHolder.actionButton = view.findViewById(R.id.actionButton);
                    view.setTag(buttonHolder);
                } else {
                    buttonHolder = (ButtonHolder) convertView.getTag();
                    view = convertView;
                }


                // The listener is replaced on every bind, so a recycled button never keeps the
                // previous block's handler.
                buttonHolder.actionButton.setText(block.getText());
                buttonHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing unless MainApplication.isLanguageChanged() returns
                        // true.
                        if (!MainApplication.isLanguageChanged()) return;
                        // A local broadcast asks a receiver elsewhere in the app to open the
                        // drawer; nothing here waits for a reply.
                        Intent openDrawer = new Intent("com.lge.appcatalog.OPEN_DRAWER");
                        LocalBroadcastManager.getInstance(host.getActivity()).sendBroadcast(openDrawer);
                        // The label joins the source label with spaces turned into underscores,
                        // the click label and a fixed suffix.
                        String eventLabel = Analytics.AnalyticsSource.MAIN_SCREEN.getLabel().replace(" ","_") + "_" + Analytics.AnalyticsEvent.CLICK.getLabel()  + "_more_apps";
                        Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) host.getActivity(), eventLabel, "SKIP_EVENT_PARAM", null);
                    }
                });
                break;
            case APPS:
                if (convertView == null) {
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_apps, parent, false);
                    appsHolder = new AppsHolder();
                    appsHolder.container = view.findViewById(R.id.block_apps_container);
                    view.setTag(appsHolder);
                } else {
                    appsHolder = (AppsHolder) convertView.getTag();
                    view = convertView;
                }
                // Clearing first is needed because cached cards are re-added on every bind and a
                // View can have only one parent.
                appsHolder.container.removeAllViews();

                // Cards are built only on the first bind of a position; later binds reuse the same
                // views, so card state persists.
                if (appViews.get(position) == null) {
                    ArrayList<View> appCardsList = new ArrayList<>();
                    for (BlockItem blockItem : block.getItems()) {
                        AppCardView appCardView = new AppCardView(host.getActivity(), appsHolder.container, blockItem);
                        appCardsList.add(appCardView.getView());
                    }
                    appViews.put(position, appCardsList);
                }
                for (View v : appViews.get(position)) appsHolder.container.addView(v);
                break;
            case BANNERS:
                if (block.getItems().size() == 1) {
                    // Only one banner is available, so banner #0 is shown on its own
                    if (convertView == null) {
                        view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_banners_single, parent, false);
                        // Height comes from the block ratio; see createBannerLayoutParams for a
                        // worked example.
                        AbsListView.LayoutParams params = createBannerLayoutParams(block.getRatio());
                        view.setLayoutParams(params);

                        singleBannerHolder = new SingleBannerHolder();
                        singleBannerHolder.bannerFrame = view.findViewById(R.id.fl_banner);
                        singleBannerHolder.playIcon = view.findViewById(R.id.img_play);
                        singleBannerHolder.bannerImage = view.findViewById(R.id.block_banner_imageview);
                        singleBannerHolder.progressBar = view.findViewById(R.id.block_banner_progress);
                        singleBannerHolder.errorLayout = view.findViewById(R.id.block_banner_error);
                        singleBannerHolder.playerContainer = view.findViewById(R.id.ll_yt_player);
                        singleBannerHolder.videoSlot = view.findViewById(R.id.fl_yt_slot);
                        singleBannerHolder.closeButton = view.findViewById(R.id.img_close);
                        view.setTag(singleBannerHolder);
                    } else {
                        singleBannerHolder = (SingleBannerHolder) convertView.getTag();
                        view = convertView;
                    }

                    // The slot id must be unique in the fragment container, because the video
                    // fragment is added with transaction.add(position + 1, ...). Using position + 1
                    // keeps the id above 0 and matches that call.
                    singleBannerHolder.videoSlot.setId(position + 1);
                    // Hidden on each bind so a recycled row never shows a player left over from
                    // another position.
                    singleBannerHolder.playerContainer.setVisibility(View.GONE);
                    singleBannerHolder.playIcon.setVisibility(View.GONE);

                    // The link is the video source; for a short link with a non-empty full link
                    // the full link is used, then ClickTracker.extractVideoId reduces it to an id,
                    // and a null link becomes an empty id.
                    String videoId = block.getItems().get(0).getLink();
                    if (videoId != null) {
                        if (ClickTracker.isShortLink(videoId) && (block.getItems().get(0).getFullLink() != null && !block.getItems().get(0).getFullLink().isEmpty()))
                            videoId = block.getItems().get(0).getFullLink();
                        videoId = ClickTracker.extractVideoId(videoId);
                    } else {
                        videoId = "";
                    }

                    // Created only once per position; each bind points the cached listener at the
                    // player container of the row now showing this position.
                    if (clickListeners.get(position) == null) {
                        clickListeners.put(position, new SparseArray<VideoBannerClickListener>());
                        clickListeners.get(position).put(0, new VideoBannerClickListener(this, videoId, block.getItems().get(0), position, singleBannerHolder.playerContainer));
                    }
                    clickListeners.get(position).get(0).playerContainer = singleBannerHolder.playerContainer;

                    singleBannerHolder.closeButton.setOnClickListener(clickListeners.get(position).get(0));
                    singleBannerHolder.bannerFrame.setOnClickListener(clickListeners.get(position).get(0));

                    // The play icon is handed to the target only when there is a video id, and is
                    // shown after the bitmap loads.
                    boolean playIsVisible = !videoId.isEmpty();
                    ImageTarget target = new ImageTarget(singleBannerHolder.bannerImage, singleBannerHolder.progressBar, singleBannerHolder.errorLayout, playIsVisible ? singleBannerHolder.playIcon : null);
                    // Picasso holds Targets through weak references, so keeping the target in the
                    // view tag stops it being collected before the load finishes.
                    singleBannerHolder.bannerImage.setTag(target);
                    // The image is requested at screen width, with -1 passed for the other
                    // dimension.
                    ImageLoader.loadInto(host.getActivity(), block.getItems().get(0).getIcon(), target, screenWidth, -1);
                } else {
                    if (convertView == null) {
                        view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_banners, parent, false);
                        AbsListView.LayoutParams params = createBannerLayoutParams(block.getRatio());
                        view.setLayoutParams(params);

                        bannerHolder = new BannerHolder();
                        bannerHolder.pager = view.findViewById(R.id.block_banner_viewpager);
                        bannerHolder.indicator = view.findViewById(R.id.block_banner_indicator);
                        bannerHolder.indicator.setSnap(true);
                        bannerHolder.playerContainer = view.findViewById(R.id.ll_yt_player);
                        bannerHolder.videoSlot = view.findViewById(R.id.fl_yt_slot);
                        bannerHolder.closeButton = view.findViewById(R.id.img_close);

                        view.setTag(bannerHolder);
                    } else {
                        bannerHolder = (BannerHolder) convertView.getTag();
                        view = convertView;
                    }

                    // Same id scheme as the single banner, so transaction.add(position + 1, ...)
                    // finds this row's slot.
                    bannerHolder.videoSlot.setId(position + 1);
                    bannerHolder.playerContainer.setVisibility(View.GONE);

                    // Removes listeners from this pager's previous binding before this position's
                    // scroller is added again below.
                    bannerHolder.pager.clearOnPageChangeListeners();
                    // The pager adapter is built once per position and wraps BannerPagerAdapter,
                    // which is given this row's player container and close button at creation.
                    if (bannerAdapters.get(position) == null) {
                        bannerAdapters.put(position, new InfinitePagerAdapter(new BannerPagerAdapter(host.getActivity(), this, position, bannerHolder.playerContainer, bannerHolder.closeButton)));
                        bannerAdapters.get(position).setOneItemMode();
                    }
                    bannerHolder.pager.setAdapter(bannerAdapters.get(position));

                    bannerHolder.indicator.setViewPager(bannerHolder.pager);

                    // The scroller is created with the first bound pager; setPager below points it
                    // at later recycled pagers.
                    if (autoScrollers.get(position) == null)
                        autoScrollers.put(position, new BannerAutoScroller(bannerHolder.pager, block));
                    bannerHolder.pager.setOnTouchListener(autoScrollers.get(position));
                    bannerHolder.pager.addOnPageChangeListener(autoScrollers.get(position));
                    // Restores the page the scroller last saw, reduced modulo the item count; for
                    // example a saved position of 7 with 3 items selects page 1.
                    bannerHolder.pager.setCurrentItem(autoScrollers.get(position).getCurrentPosition() % block.getItems().size());

                    // The running timer task reads the pager field, so it must follow the row now
                    // showing this position.
                    autoScrollers.get(position).setPager(bannerHolder.pager);
                    // No effect if this scroller's timer is already running, so rebinding does not
                    // stack timers.
                    autoScrollers.get(position).startAutoScroll();
                }

                break;
            case TITLE:
                if (convertView == null) {
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_title, parent, false);
                    // Title rows are disabled and have no click listener so they do not respond to
                    // taps.
                    view.setEnabled(false);
                    view.setOnClickListener(null);

                    titleHolder = new TitleHolder();
                    titleHolder.titleView = view.findViewById(R.id.titleBlockTextView);
                    view.setTag(titleHolder);

                } else {
                    titleHolder = (TitleHolder) convertView.getTag();
                    view = convertView;
                }
                titleHolder.titleView.setText(block.getText());
                break;
            case SUBTITLE:
                if (convertView == null) {
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_subtitle, parent, false);
                    // Subtitles share TitleHolder with titles but bind a different text view id.
                    view.setEnabled(false);
                    view.setOnClickListener(null);

                    titleHolder = new TitleHolder();
                    titleHolder.titleView = view.findViewById(R.id.subtitleBlockTextView);
                    view.setTag(titleHolder);
                } else {
                    titleHolder = (TitleHolder) convertView.getTag();
                    view = convertView;
                }
                titleHolder.titleView.setText(block.getText());
                break;
            case SPACE:
                if (convertView == null) {
                    // Spacer rows hold no data, so a recycled view is returned unchanged.
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.block_space, parent, false);
                    view.setEnabled(false);
                    view.setOnClickListener(null);
                }
                break;
            case DIVIDER:
                if (convertView == null) {
                    // Divider rows also need no binding once inflated.
                    view = LayoutInflater.from(host.getActivity()).inflate(R.layout.drawer_separator, parent, false);
                    view.setEnabled(false);
                    view.setOnClickListener(null);
                }
                break;
        }
        return view;
    }

    /**
     * Float division of width by ratio, rounded; a 1080-pixel screen with ratio 2.0 gives a
     * 540-pixel row. A ratio of 0 yields infinity, which Math.round turns into Integer.MAX_VALUE.
     */
    private AbsListView.LayoutParams createBannerLayoutParams(float ratio) {
        int height = Math.round(screenWidth / ratio);
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public int getViewTypeCount() {
        // One slot beyond the ViewType values for the multi-item banner type returned by
        // getItemViewType.
        return ViewType.values().length + 1;
    }


    /**
     * Advances one carousel's pager on a Timer, pauses while the user touches it, and tracks the
     * selected page so a rebind can restore it.
     */
    private class BannerAutoScroller extends ViewPager.SimpleOnPageChangeListener implements View.OnTouchListener {

        private ViewPager pager;
        private Timer timer;
        private AutoScrollTask swipeTask;
        private long interval;
        private int currentPosition;
        private int itemCount;
        private int midPosition;
        private int range;


        BannerAutoScroller(ViewPager pager, Block block) {
            this.pager = pager;
            this.interval = block.getAutoSwipeInterval();
            currentPosition = 0;
            itemCount = block.getItems().size();
            // The infinite pager is kept near items * 100; range is two full cycles on either side
            // of that page.
            midPosition = block.getItems().size() * 100;
            range = itemCount * 2;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            // Forwards every pager scroll state change to the host's updateRefreshEnabled.
            host.updateRefreshEnabled(i);
        }

        @Override
        public void onPageSelected(int i) {
            // Remembered so getView can restore the page after the row is recycled.
            currentPosition = i;
        }

        int getCurrentPosition() {
            return currentPosition;
        }

        /**
         * A cancelled java.util.Timer cannot be scheduled again, so both references are dropped
         * and startAutoScroll builds new ones.
         */
        void stopAutoScroll() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (swipeTask != null) {
                swipeTask.cancel();
                swipeTask = null;
            }
        }

        /**
         * The interval is both the initial delay and the period; Timer.schedule rejects a period
         * that is not positive.
         */
        void startAutoScroll() {
            if (timer == null) {
                timer = new Timer();
                swipeTask = new AutoScrollTask();
                timer.schedule(swipeTask, interval, interval);
            }
        }

        void setPager(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Down and move stop the timer and up and cancel restart it; returning false lets the
            // pager still handle the swipe.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                    startAutoScroll();
                    break;
                case MotionEvent.ACTION_MOVE:
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startAutoScroll();
                    break;
            }
            return false;
        }

        private class AutoScrollTask extends TimerTask {

            @Override
            public void run() {
                // Runs on the Timer's thread; a null activity means the fragment is detached and
                // the tick is skipped, and otherwise the page change is posted to the UI thread.
                if (host.getActivity() != null) {
                    host.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int current = pager.getCurrentItem();
                            // With 3 items, mid is 300 and range 6, so pages 294 to 306 simply
                            // advance by one; from page 307 the pager jumps to 300 + 307 % 3 = 301
                            // and animates to 302, keeping the same item.
                            if (current <= midPosition + range && current >= midPosition - range) {
                                pager.setCurrentItem(current + 1, true);
                            } else {
                                // Too far from the middle: jump back to the matching middle page, then advance
                                int newMidPosition = midPosition + current % itemCount;
                                pager.setCurrentItem(newMidPosition, false);
                                pager.setCurrentItem(newMidPosition + 1, true);
                            }
                        }
                    });
                }
            }
        }


    }

    private class AppsHolder {
        LinearLayout container;
    }

    private class BannerHolder {
        ViewPager pager;
        InfiniteCirclePageIndicator indicator;
        LinearLayout playerContainer;
        FrameLayout videoSlot;
        ImageView closeButton;
    }

    private class SingleBannerHolder {
        FrameLayout bannerFrame;
        ImageView playIcon;
        ImageView bannerImage;
        ProgressBar progressBar;
        LinearLayout errorLayout;
        LinearLayout playerContainer;
        FrameLayout videoSlot;
        ImageView closeButton;
    }

    private class TitleHolder {
        TextView titleView;
    }

    private class ButtonHolder {
        public Button actionButton;
    }


    /**
     * Picasso target for single banners: the constructor puts the views into a loading state and
     * the callbacks switch to image or error.
     */
    private class ImageTarget implements Target {

        private ImageView image;
        private LinearLayout errorView;
        private ProgressBar progress;
        private ImageView playIcon;


        ImageTarget(ImageView image, ProgressBar progress, LinearLayout errorView, ImageView playIcon) {
            this.image = image;
            // Clearing the drawable stops a recycled row showing the previous banner while the new
            // one loads.
            image.setImageDrawable(null);
            this.progress = progress;
            progress.setVisibility(View.VISIBLE);
            this.errorView = errorView;
            this.playIcon = playIcon;
            errorView.setVisibility(View.GONE);
        }


        @Override
        public void onBitmapFailed(Drawable drawable) {
            progress.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            progress.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            // A null playIcon means the banner has no video id, so no icon is shown.
            if (playIcon != null) playIcon.setVisibility(View.VISIBLE);
        }
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    /**
     * Exposes the per-position listener map that getView fills.
     */
    public SparseArray<SparseArray<VideoBannerClickListener>> getClickListeners() {
        return clickListeners;
    }

    /**
     * Scroll state is ignored; video closing is driven by onScroll instead.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private SparseArray<BannerAutoScroller> getAutoScrollers() {
        return autoScrollers;
    }

    /**
     * Child fragments of the host, so the position + 1 container ids resolve inside the host's
     * view tree.
     */
    private FragmentManager getFragmentManager() {
        return host.getChildFragmentManager();
    }

    /**
     * Listens to the banner frame and close button of one banner item, fades in the player
     * container, then initializes the player and reports playback events; position and
     * playerContainer tie it to a list row.
     */
    static class VideoBannerClickListener implements YouTubePlayer.OnInitializedListener, View.OnClickListener, Animation.AnimationListener {

        private String url;
        private YouTubePlayer youTubePlayer;
        private BlockAdapter adapter;
        private BlockItem blockItem;
        private int position;
        private LinearLayout playerContainer;
        /**
         * The fragment this listener created; equality with the adapter's active video decides
         * whether a callback still belongs to the current playback.
         */
        private YouTubePlayerSupportFragment activeVideo;

        VideoBannerClickListener(BlockAdapter adapter, String url, BlockItem blockItem, int position, LinearLayout playerContainer) {
            this.url = url;
            this.adapter = adapter;
            this.blockItem = blockItem;
            this.position = position;
            this.playerContainer = playerContainer;
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
            // Logs the item name lower-cased with spaces turned to underscores; no player is
            // shown.
            Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_INIT_ERROR.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // Ignores initialization from a fragment that has since been replaced or removed.
            if (adapter.getActiveVideo() != null && adapter.getActiveVideo() == activeVideo) {
                Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_INIT.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
                youTubePlayer = player;
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onVideoEnded() {
                        // When playback ends the fragment is removed, this position's auto-scroll
                        // resumes if it has a scroller, and the container is hidden.
                        FragmentManager fragmentManager = adapter.getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (adapter.getActiveVideo() != null) {
                            transaction.remove(adapter.getActiveVideo());
                            transaction.commit();
                            adapter.setActiveVideo(null);
                        }
                        BannerAutoScroller autoScroller = adapter.getAutoScrollers().get(position);
                        if (autoScroller != null) autoScroller.startAutoScroll();
                        playerContainer.setVisibility(View.GONE);
                        Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_FINISH.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
                    }

                    @Override
                    public void onAdStarted() {

                    }


                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        Log.e("YoutubeListener", errorReason.toString());
                        Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_ERROR.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
                    }

                    @Override
                    public void onLoaded(String s) {
                    }

                    @Override
                    public void onVideoStarted() {
                        Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_START.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
                        // Stored on the adapter so onScroll can name the video when it closes it.
                        adapter.currentVideoName = blockItem.getName();
                    }
                });

                // A restored player keeps its own state, so the video is loaded only on a fresh
                // initialization.
                if (!wasRestored) {
                    youTubePlayer.loadVideo(url);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Player initialization waits until the fade-in finishes, and only runs if this
            // listener's fragment is still the active one.
            if (adapter.getActiveVideo() != null && adapter.getActiveVideo() == activeVideo) {
                adapter.getActiveVideo().initialize("YOUR_YOUTUBE_API_KEY", this);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onClick(View v) {
            if (!MainApplication.isLanguageChanged()) return;
            FragmentManager fragmentManager = adapter.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BannerAutoScroller autoScroller;

            // The close button and the banner frame share this listener, so the view id picks the
            // action.
            if (v.getId() == R.id.img_close) {
                if (adapter.getActiveVideo() != null) {
                    transaction.remove(adapter.getActiveVideo());
                    transaction.commit();
                    adapter.setActiveVideo(null);
                    activeVideo = null;
                }
                autoScroller = adapter.getAutoScrollers().get(position);
                if (autoScroller != null) autoScroller.startAutoScroll();
                playerContainer.setVisibility(View.GONE);
                Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_CLOSE.getLabel() + "_" + blockItem.getName().replace(" ", "_").toLowerCase());
            } else {
                Animation fade;
                // An empty or null id means no video, so the item link is opened in the store
                // instead.
                if (url != null && !(url.isEmpty())) {
                    // Any other video is removed in the same transaction that adds the new one,
                    // keeping a single player.
                    if (adapter.getActiveVideo() != null) {
                        transaction.remove(adapter.getActiveVideo());
                    }
                    adapter.activateVideoContainer(playerContainer);
                    activeVideo = YouTubePlayerSupportFragment.newInstance();
                    adapter.setActiveVideo(activeVideo);
                    adapter.setActiveBannerPosition(position);
                    adapter.currentVideoName = null;
                    // The container id is the slot id set in getView for this position.
                    transaction.add(position + 1, adapter.getActiveVideo());
                    transaction.commit();
                    // Stop auto-scrolling on the banner playing the video, resume it on the others
                    for (int i = 0; i < adapter.getBlocks().size(); i++) {
                        autoScroller = adapter.getAutoScrollers().get(i);
                        if (ViewType.valueOf(adapter.getBlocks().get(i).getType().toUpperCase()) == ViewType.BANNERS && adapter.getBlocks().get(i).getItems().size() > 1 && autoScroller != null) {
                            if (i == position) autoScroller.stopAutoScroll();
                            else autoScroller.startAutoScroll();
                        }
                    }
                    // Short links are reported to ClickTracker as clicks.
                    if (ClickTracker.isShortLink(blockItem.getLink()))
                        ClickTracker.sendClick(blockItem.getLink());

                    fade = AnimationUtils.loadAnimation(adapter.host.getActivity(), android.R.anim.fade_in);
                    fade.setDuration(500);
                    fade.setAnimationListener(this);
                    // activeVideoContainer is the container just activated; onAnimationEnd then
                    // initializes the player.
                    adapter.activeVideoContainer.startAnimation(fade);

                } else {
                    LinkOpener.openStore(adapter.getContext(), blockItem.getLink());
                }
                // The click is logged for both the video and the store branch.
                Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) adapter.host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_click", blockItem.getName());
            }
        }
    }

    private YouTubePlayerSupportFragment getActiveVideo() {
        return activeVideo;
    }




    private void setActiveVideo(YouTubePlayerSupportFragment activeVideo) {
        this.activeVideo = activeVideo;
    }


    /**
     * Removes the player once its banner leaves the visible range; with active position 5 and rows
     * 6 to 9 visible, 5 < 6 closes it, and position 10 closes because 10 >= 6 + 4.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (activeBannerPosition != -1 && activeVideo != null) {
            // Close the video once its banner has scrolled out of sight
            if (activeBannerPosition < firstVisibleItem || activeBannerPosition >= firstVisibleItem + visibleItemCount) {
                FragmentManager fragmentManager = host.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(activeVideo);
                fragmentTransaction.commit();
                activeVideo = null;
                activeBannerPosition = -1;
                // currentVideoName is set only once playback has started and cleared when a video
                // opens, so an empty name is logged if this video never started.
                String videoName = currentVideoName != null ? currentVideoName : "";
                Analytics.logEvent((androidx.appcompat.app.AppCompatActivity) host.getActivity(), Analytics.AnalyticsSource.BANNER.getLabel(), "banner_video", Analytics.AnalyticsEvent.VIDEO_CLOSE.getLabel() + "_" + videoName.replace(" ", "_").toLowerCase());
            }
        }

    }

    /**
     * Stops every cached scroller, iterating SparseArray keys because positions are sparse.
     */
    public void pauseAutoScroll() {
        for (int i = 0; i < autoScrollers.size(); i++) {
            int adapterIndex = autoScrollers.keyAt(i);
            autoScrollers.get(adapterIndex).stopAutoScroll();
        }
    }

    /**
     * Restarts every scroller except the one at the banner whose video is still active.
     */
    public void resumeAutoScroll() {
        for (int i = 0; i < autoScrollers.size(); i++) {
            int adapterIndex = autoScrollers.keyAt(i);
            if (adapterIndex != activeBannerPosition || activeVideo == null) {
                autoScrollers.get(adapterIndex).startAutoScroll();
            }
        }
    }

    /**
     * At most one player container is visible at a time; the previous one is hidden before
     * switching.
     */
    private void activateVideoContainer(LinearLayout container) {
        if (activeVideoContainer != null) activeVideoContainer.setVisibility(View.GONE);
        activeVideoContainer = container;
        container.setVisibility(View.VISIBLE);
    }

}
