package app.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;

import com.lge.appcatalog.v2.R;

import app.notification.image.ImageLoader;
import mdm.core.DebugLogger;

/**
 * The notification of a message with a gallery: its images are fetched and kept (the inbox reads
 * them back under "CarouselImage" + message id + gallery id), and the first one is shown beside
 * the title and body.
 */
final class CarouselNotification {

    /**
     * Fetching images blocks, so it runs on its own thread, and the notification is posted from
     * that thread too.
     */
    void start(final MDMData data, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap first = null;
                    // Every gallery image is fetched and kept, even the ones not shown, because
                    // the inbox reads them back. An empty gallery posts with no image.
                    for (MDMGallery item : data.getContent().getGallery()) {
                        Bitmap image = ImageLoader.fetchImage(context, item.getPicture(), "CarouselImage" + data.getId() + item.getId());
                        // Keeps the first non-null image in gallery order.
                        if (first == null) first = image;
                    }
                    post(data, first, context);
                } catch (Throwable t) {
                    DebugLogger.logError(t, "mdm-notification", Log.INFO);
                }
            }
        }.start();
    }

    private static RemoteViews views(int layout, MDMData data, Bitmap image, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.carousel_title, data.getTitle());
        views.setTextViewText(R.id.carousel_body, data.getBody());
        // With no image the image view is left as the layout defines it.
        if (image != null) views.setImageViewBitmap(R.id.carousel_image, image);
        return views;
    }

    private static void post(MDMData data, Bitmap image, Context context) {
        // On Android 8 and later the notification shows only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "handsMDM")
                .setSmallIcon(NotificationIconIds.notificationIcon)
                .setAutoCancel(true)
                .setContentTitle(data.getTitle())
                .setContentText(data.getBody())
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(views(NotificationLayoutIds.compactLayout, data, image, context))
                .setCustomBigContentView(views(NotificationLayoutIds.defaultLayout, data, image, context));
        PushNotifier.postNotification(data, builder, context);
    }
}
