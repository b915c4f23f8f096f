package app.drawer;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.lge.appcatalog.bean.webservice.response.content.BlockItem;
import com.lge.appcatalog.v2.R;

import app.support.ClickTracker;
import app.support.ImageLoader;

import java.util.List;

/**
 * The pages of a banner carousel: each shows its item's image, and a click plays its video in the
 * block's player slot or opens its link, as a single banner does.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final FragmentActivity activity;
    private final BlockAdapter blockAdapter;
    private final int position;
    private final LinearLayout playerContainer;
    private final ImageView closeButton;
    private final List<BlockItem> items;

    public BannerPagerAdapter(FragmentActivity activity, BlockAdapter blockAdapter, int position,
                              LinearLayout playerContainer, ImageView closeButton) {
        this.activity = activity;
        this.blockAdapter = blockAdapter;
        this.position = position;
        this.playerContainer = playerContainer;
        this.closeButton = closeButton;
        // The block is looked up once here, so a block later replaced at this position is not seen
        // by this adapter.
        this.items = blockAdapter.getBlocks().get(position).getItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        BlockItem item = items.get(index);
        View page = LayoutInflater.from(activity).inflate(R.layout.block_banner_page, container, false);
        // The video id comes from the full link when the item's link is short and a full link is
        // present. A null link gives an empty id, which hides the play icon.
        String videoId = item.getLink() == null ? "" : ClickTracker.extractVideoId(
                ClickTracker.isShortLink(item.getLink()) && item.getFullLink() != null && !item.getFullLink().isEmpty()
                        ? item.getFullLink() : item.getLink());
        page.findViewById(R.id.img_play).setVisibility(videoId.isEmpty() ? View.GONE : View.VISIBLE);

        // Listeners are cached in the block adapter by block position, then page index. A page the
        // pager destroys and rebuilds gets back the same listener instead of a new one.
        SparseArray<SparseArray<BlockAdapter.VideoBannerClickListener>> listeners = blockAdapter.getClickListeners();
        if (listeners.get(position) == null) {
            listeners.put(position, new SparseArray<>());
        }
        if (listeners.get(position).get(index) == null) {
            listeners.get(position).put(index, new BlockAdapter.VideoBannerClickListener(blockAdapter, videoId, item, position, playerContainer));
        }
        BlockAdapter.VideoBannerClickListener listener = listeners.get(position).get(index);
        // The close button is rebound when the page is clicked, so it always acts through the
        // listener of the banner clicked last in this block's shared player slot.
        page.setOnClickListener(v -> {
            closeButton.setOnClickListener(listener);
            listener.onClick(v);
        });
        ImageLoader.load(activity, item.getIcon(), (ImageView) page.findViewById(R.id.block_banner_imageview),
                (ProgressBar) page.findViewById(R.id.block_banner_progress));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        // The page view itself is the pager's key object, which isViewFromObject relies on.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
