/*
 * Lists inbox messages in a RecyclerView. An optional featured card sits at adapter position 0,
 * and a single empty-inbox row appears when there are no messages and no featured card. Messages
 * are wrapped in InboxItem to carry a selection flag, sorted so highlighted ones come first, and
 * bound to one of four view types. When featured is set, every adapter position is one ahead of
 * its items index, and getItemViewType, onBindViewHolder and toggleSelection all apply that shift.
 * A tap toggles selection while any row is selected, and otherwise marks the message read and
 * passes it to the InboxItemListener; galleries with more than two entries are shown through
 * GalleryAdapter.
 */
package notification.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;
import br.com.quadevo.mdm.libs.android.notification.models.MDMHighlight;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxFeatured;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInboxItem;

import app.notification.IdRes;
import app.notification.InboxManager;
import app.notification.LayoutRes;
import app.notification.image.ImageLoader;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {
    /**
     * Set at most once: updateItems only stores a featured card while this is null, so later calls
     * keep the first non-null one.
     */
    private MDMInboxFeatured featured;
    /**
     * Messages in display order; index i here is adapter position i + 1 when featured is set, else
     * position i.
     */
    private List<InboxItem> items;
    private SelectionListener selectionListener;
    private InboxItemListener itemListener;
    private Context context;

    public InboxAdapter(MDMInboxFeatured featured, MDMInboxItem[] items, SelectionListener selectionListener, InboxItemListener itemListener, Context context) {
        this.selectionListener = selectionListener;
        this.itemListener = itemListener;
        this.context = context;
        updateItems(featured, items);
    }

    /**
     * Rebuilds the wrapped list from newItems, which resets every selection flag to false, then
     * sorts and redraws the whole list.
     */
    public void updateItems(MDMInboxFeatured featured, MDMInboxItem[] newItems) {
        if (this.featured == null) {
            this.featured = featured;
        }

        this.items = new ArrayList<>();

        for (MDMInboxItem item : newItems) {
            this.items.add(new InboxItem(item));
        }

        // Collections.sort is stable, so the comparator only moves highlighted messages ahead and
        // keeps the incoming order within each group. Example: a plain message against a
        // highlighted one gives 0 + 1 = 1, so the highlighted one sorts first; two highlighted
        // messages give -1 + 1 = 0 and keep their order.
        Collections.sort(this.items, new Comparator<InboxItem>() {
            @Override
            public int compare(InboxItem item, InboxItem other) {
                int result = 0;

                MDMHighlight highlight1 = item.getItem().getData().getContent().getHighlight();
                // A null highlight counts as not highlighted.
                if (highlight1 != null) if (highlight1.getInbox()) {
                    result -= 1;
                }

                MDMHighlight highlight2 = other.getItem().getData().getContent().getHighlight();
                if (highlight2 != null) if (highlight2.getInbox()) {
                    result += 1;
                }

                return result;
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = null;

        // viewType comes from getItemViewType: -1 empty inbox, 0 highlighted message, 1 ordinary
        // message, 2 featured card.
        if (viewType == -1) {
            view = inflater.inflate(LayoutRes.emptyInbox, parent, false);
        } else if (viewType == 0) {
            view = inflater.inflate(LayoutRes.highlightItem, parent, false);
        } else if (viewType == 1) {
            view = inflater.inflate(LayoutRes.inboxItem, parent, false);
        } else if (viewType == 2) {
            view = inflater.inflate(LayoutRes.featuredItem, parent, false);
        }

        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder holder, int position) {
        // The empty-inbox row has nothing to bind.
        if (items.size() == 0 && this.featured == null) {
            return;
        }

        if (this.featured != null) {
            if (position == 0) {
                holder.getTitle().setText(featured.getTitle());
                holder.getBody().setText(featured.getBody());
                holder.getSingleCaption().setText(featured.getCaption());
                holder.getSingleCaption().setTextColor(Color.parseColor("#96000000"));

                // One-element arrays let the worker thread hand the decoded bitmaps to the posted
                // runnable, since anonymous classes can only capture effectively final locals.
                final Bitmap[] logoBitmap = new Bitmap[1];
                final Bitmap[] pictureBitmap = new Bitmap[1];

                // Both images are downloaded and decoded off the main thread, logo first and then
                // picture. The views are updated on the main looper only after both steps finish,
                // and any exception leaves both unset.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream in = new URL(featured.getLogo()).openStream();
                            logoBitmap[0] = BitmapFactory.decodeStream(in);
                            in.close();

                            in = new URL(featured.getPicture()).openStream();
                            pictureBitmap[0] = BitmapFactory.decodeStream(in);
                            in.close();

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.getIcon().setImageBitmap(logoBitmap[0]);
                                    holder.getSingleImage().setImageBitmap(pictureBitmap[0]);
                                }
                            });
                        }
                        catch (Exception ex) {
                        }
                    }
                });

                thread.start();

                // The card opens its URL only when itemListener is set, after resolving redirects
                // and appending the advertising id.
                holder.getContentLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            String url = MDMWebViewActivity.resolveRedirect(featured.getUrl());
                            url = MDMWebViewActivity.appendAdvertisingId(context.getApplicationContext(), url);

                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setShowTitle(true);

                            CustomTabsIntent intent = builder.build();
                            // FLAG_ACTIVITY_NEW_TASK is needed because the tab is launched from
                            // the application context rather than from an activity.
                            intent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.launchUrl(context.getApplicationContext(), Uri.parse(url));
                        }
                    }
                });

                return;
            }

            // Converts the adapter position to the items index, e.g. adapter position 3 becomes
            // items index 2.
            position -= 1;
        }

        // A selected row shows unreadIcon and hides readIcon; an unselected row does the reverse.
        if (items.get(position).getSelected()) {
            holder.getUnreadIcon().setVisibility(View.VISIBLE);
            holder.getReadIcon().setVisibility(View.GONE);
        } else {
            holder.getUnreadIcon().setVisibility(View.GONE);
            holder.getReadIcon().setVisibility(View.VISIBLE);
        }

        final MDMInboxItem inboxItem = items.get(position).getItem();
        // The row's text color stays translucent #96000000 for read messages and becomes opaque
        // black, together with bold type, for unread ones.
        String corUnread = "#96000000";

        holder.getTitle().setText(inboxItem.getData().getTitle());
        holder.getBody().setText(inboxItem.getData().getBody());

        // Icon
        holder.getIcon().setVisibility(View.GONE);
        // Marks the row's item, so an icon that arrives after the row was rebound is not shown.
        holder.getIcon().setTag(inboxItem);

        if (inboxItem.getData().getIconLarge() != null) {
            // new Handler() binds to the looper of the thread running onBindViewHolder, so the
            // icon update is posted back to that thread.
            final Handler handler = new Handler();
            final Context context = this.context;

            Thread iconThread = new Thread() {
                @Override
                public void run() {
                    // ImageLoader.fetchImage receives the icon URL and the message id and runs
                    // here on the worker thread, not on the binding thread.
                    final Bitmap bitmap = ImageLoader.fetchImage(context, inboxItem.getData().getIconLarge(), inboxItem.getData().getId());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The icon becomes visible only after this check, because bind hid it
                            // first; a recycled row therefore never shows the previous message's
                            // icon.
                            if (holder.getIcon().getTag() != inboxItem) return;
                            holder.getIcon().setImageBitmap(bitmap);
                            holder.getIcon().setVisibility(View.VISIBLE);
                        }
                    });
                }
            };

            iconThread.start();
        }

        // Unread ou não (preto ou cinza)
        if (inboxItem.isUnread()) {
            holder.getTitle().setTypeface(null, Typeface.BOLD);
            holder.getBody().setTypeface(null, Typeface.BOLD);
            corUnread = "#000000";
        } else {
            holder.getTitle().setTypeface(null, Typeface.NORMAL);
            holder.getBody().setTypeface(null, Typeface.NORMAL);
        }

        holder.getTitle().setTextColor(Color.parseColor(corUnread));
        holder.getBody().setTextColor(Color.parseColor(corUnread));

        // Clicks read holder.getAdapterPosition() at click time rather than using the bound position, so they act
        // on the row's current position.
        holder.getReadIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(holder.getAdapterPosition());
            }
        });

        holder.getContentLayout().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleSelection(holder.getAdapterPosition());
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        holder.getContentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any message is selected, a tap adds or removes this row from the selection
                // instead of opening it; each tap scans all items to decide.
                if (getSelectedItems().length > 0) {
                    toggleSelection(holder.getAdapterPosition());
                } else {
                    // Only unread messages are written back, so tapping a read message does not
                    // report its status again.
                    if (inboxItem.isUnread()) {
                        markRead(inboxItem, holder.getAdapterPosition());
                    }

                    if (itemListener != null) {
                        itemListener.onItemClick(inboxItem);
                    }
                }
            }
        });

        // All three gallery layouts are hidden first so a recycled holder does not keep another
        // message's gallery; a null or empty gallery leaves them all hidden.
        holder.getGalleryList().setVisibility(View.GONE);
        holder.getSingleLayout().setVisibility(View.GONE);
        holder.getDoubleLayout().setVisibility(View.GONE);

        MDMGallery[] gallery = inboxItem.getData().getContent().getGallery();

        // Gallery size picks the layout. More than two entries get a horizontal list with its own
        // GalleryAdapter, exactly two the side-by-side pair, and exactly one the single image. The
        // pair and single captions use corUnread.
        if (gallery != null && gallery.length > 2) {
            holder.getGalleryList().setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.getGalleryList().setLayoutManager(linearLayoutManager);
            // The message's unread flag is passed as highlighted, and a tap on any gallery entry
            // marks the message read.
            holder.getGalleryList().setAdapter(new GalleryAdapter(gallery, inboxItem.getData().getId(), inboxItem.isUnread(), new GalleryAdapter.GalleryClickListener() {
                @Override
                public void onGalleryItemClick() {
                    markRead(inboxItem, holder.getAdapterPosition());
                }
            }, context));
        } else if (gallery != null && gallery.length == 2) {
            holder.getDoubleLayout().setVisibility(View.VISIBLE);

            // Uses the same storage key as GalleryAdapter: "CarouselImage" + message id + entry
            // id.
            holder.getFirstImage().setImageBitmap(ImageLoader.readImage(context, "CarouselImage" + inboxItem.getData().getId() + gallery[0].getId()));
            holder.getFirstCaption().setText(gallery[0].getCaption());
            holder.getFirstCaption().setTextColor(Color.parseColor(corUnread));

            holder.getSecondImage().setImageBitmap(ImageLoader.readImage(context, "CarouselImage" + inboxItem.getData().getId() + gallery[1].getId()));
            holder.getSecondCaption().setText(gallery[1].getCaption());
            holder.getSecondCaption().setTextColor(Color.parseColor(corUnread));
        } else if (gallery != null && gallery.length == 1) {
            holder.getSingleLayout().setVisibility(View.VISIBLE);

            holder.getSingleImage().setImageBitmap(ImageLoader.readImage(context, "CarouselImage" + inboxItem.getData().getId() + gallery[0].getId()));
            holder.getSingleCaption().setText(gallery[0].getCaption());
            holder.getSingleCaption().setTextColor(Color.parseColor(corUnread));
        }
    }

    @Override
    public int getItemCount() {
        // With no messages the list still has one row: the featured card when one is set,
        // otherwise the empty-inbox row.
        if (items.size() == 0) {
            return 1;
        }

        // The featured card adds one row ahead of the messages, e.g. 5 messages give 6 rows.
        return this.featured != null ? items.size() + 1 : items.size();
    }

    /**
     * Clears the unread flag in memory, saves the item through InboxManager, reports its status in
     * the background, then redraws the row at the given adapter position.
     */
    private void markRead(MDMInboxItem item, int position) {
        item.setUnread(false);
        InboxManager.updateItem(item, context);
        InboxManager.reportStatusInBackground(item.getData(), item.getStatus(), true, context);
        notifyItemChanged(position);
    }

    private void toggleSelection(int position) {
        // Takes an adapter position, so it subtracts one when the featured card is present; e.g.
        // position 1 with featured set toggles items index 0. The listener then gets the new total
        // selected count.
        InboxItem inboxWrapper = items.get(this.featured != null ? position - 1 : position);
        inboxWrapper.setSelected(!inboxWrapper.getSelected());

        notifyItemChanged(position);

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(getSelectedItems().length);
        }
    }

    /**
     * Returns the selected messages in display order, or an empty array when none is selected.
     */
    public MDMInboxItem[] getSelectedItems() {
        List<MDMInboxItem> selectedItems = new ArrayList<>();

        for (InboxItem inboxWrapper : items) {
            if (inboxWrapper.getSelected()) {
                selectedItems.add(inboxWrapper.getItem());
            }
        }

        return selectedItems.toArray(new MDMInboxItem[0]);
    }

    @Override
    public int getItemViewType(int position) {
        // Follows the same order of checks as onBindViewHolder: empty inbox first, then the
        // featured card at position 0, then the highlight flag at the shifted items index.
        if (items.size() == 0 && this.featured == null) {
            return -1;
        }

        if (position == 0 && this.featured != null) {
            return 2;
        } else if (this.featured != null) {
            position -= 1;
        }

        MDMHighlight highlight = items.get(position).getItem().getData().getContent().getHighlight();

        if (highlight != null && highlight.getInbox()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Pairs a message with a selection flag that lives only in this adapter and is reset whenever
     * updateItems rebuilds the list.
     */
    class InboxItem {
        private MDMInboxItem item;
        private Boolean selected;

        public InboxItem(MDMInboxItem item) {
            this.item = item;
            this.selected = false;
        }

        public MDMInboxItem getItem() {
            return item;
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Looks up every view once at creation. onBindViewHolder uses a different subset of them for
     * the featured card than for message rows.
     */
    class InboxViewHolder extends RecyclerView.ViewHolder {
        private ImageView readIcon;
        private ImageView icon;
        private TextView title, body;
        private LinearLayout contentLayout;
        private ImageView unreadIcon;
        private RecyclerView galleryList;
        private LinearLayout singleLayout;
        private ImageView singleImage;
        private TextView singleCaption;
        private LinearLayout doubleLayout;
        private ImageView firstImage;
        private TextView firstCaption;
        private ImageView secondImage;
        private TextView secondCaption;

        InboxViewHolder(View view) {
            super(view);

            contentLayout = view.findViewById(IdRes.contentLayout);
            unreadIcon = view.findViewById(IdRes.unreadIcon);
            readIcon = view.findViewById(IdRes.readIcon);
            title = view.findViewById(IdRes.title);
            body = view.findViewById(IdRes.body);
            icon = view.findViewById(IdRes.icon);
            singleLayout = view.findViewById(IdRes.singleLayout);
            singleImage = view.findViewById(IdRes.singleImage);
            singleCaption = view.findViewById(IdRes.singleCaption);
            doubleLayout = view.findViewById(IdRes.doubleLayout);
            firstImage = view.findViewById(IdRes.firstImage);
            firstCaption = view.findViewById(IdRes.firstCaption);
            secondImage = view.findViewById(IdRes.secondImage);
            secondCaption = view.findViewById(IdRes.secondCaption);
            galleryList = view.findViewById(IdRes.galleryList);
        }

        public TextView getSingleCaption() {
            return singleCaption;
        }

        public TextView getFirstCaption() {
            return firstCaption;
        }

        public TextView getSecondCaption() {
            return secondCaption;
        }

        public RecyclerView getGalleryList() {
            return galleryList;
        }

        public ImageView getReadIcon() {
            return readIcon;
        }

        public ImageView getIcon() {
            return icon;
        }

        public ImageView getUnreadIcon() {
            return unreadIcon;
        }

        public ImageView getSingleImage() {
            return singleImage;
        }

        public LinearLayout getDoubleLayout() {
            return doubleLayout;
        }

        public ImageView getFirstImage() {
            return firstImage;
        }

        public ImageView getSecondImage() {
            return secondImage;
        }

        public LinearLayout getSingleLayout() {
            return singleLayout;
        }

        public LinearLayout getContentLayout() {
            return contentLayout;
        }

        public TextView getBody() {
            return body;
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Receives the tapped message when no selection is active.
     */
    public interface InboxItemListener {
        void onItemClick(MDMInboxItem item);
    }

    /**
     * Receives the number of selected messages after each toggle.
     */
    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }
}
