/*
 * Shows a message's gallery entries as rows, each with an image read from storage by ImageLoader
 * and a caption. Each image is looked up under "CarouselImage" followed by the message id and the
 * entry id, the same key InboxAdapter uses for its one- and two-image layouts. A tap first
 * notifies the GalleryClickListener. It then resolves the entry's URL through MDMWebViewActivity,
 * appends the advertising id and opens the result in a Custom Tab.
 */
package notification.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;

import app.notification.IdRes;
import app.notification.LayoutRes;
import app.notification.image.ImageLoader;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private MDMGallery[] items;
    private String messageId;
    /**
     * Chooses the caption color: true gives opaque black, false the translucent #96000000.
     * InboxAdapter passes the message's unread flag here.
     */
    private Boolean highlighted;
    private GalleryClickListener listener;
    private Context context;

    public GalleryAdapter(MDMGallery[] items, String messageId,
                          Boolean highlighted, GalleryClickListener listener, Context context) {
        this.items = items;
        this.messageId = messageId;
        this.highlighted = highlighted;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutRes.galleryItem, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, int position) {
        // The key is plain concatenation, e.g. message id "m1" and entry id "7" give
        // "CarouselImagem17".
        holder.getImage().setImageBitmap(ImageLoader.readImage(context, "CarouselImage" + messageId + items[position].getId()));
        holder.getCaption().setText(items[position].getCaption());

        if (highlighted) {
            holder.getCaption().setTextColor(Color.parseColor("#000000"));
        } else {
            holder.getCaption().setTextColor(Color.parseColor("#96000000"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the page opens. InboxAdapter uses it to mark the
                // message read.
                if (listener != null) {
                    listener.onGalleryItemClick();
                }

                // The position is read again at click time, so the URL matches the entry the row
                // shows now rather than the one it showed when bound.
                int position = holder.getAdapterPosition();
                String url = MDMWebViewActivity.resolveRedirect(items[position].getUrl());
                url = MDMWebViewActivity.appendAdvertisingId(context.getApplicationContext(), url);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);

                CustomTabsIntent intent = builder.build();
                intent.launchUrl(context, Uri.parse(url));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView caption;

        GalleryViewHolder(View view) {
            super(view);
            this.image = view.findViewById(IdRes.galleryImage);
            this.caption = view.findViewById(IdRes.galleryCaption);
        }

        public TextView getCaption() {
            return caption;
        }

        public ImageView getImage() {
            return image;
        }
    }

    /**
     * Called on each row tap, before the URL is opened.
     */
    public interface GalleryClickListener {
        void onGalleryItemClick();
    }
}
