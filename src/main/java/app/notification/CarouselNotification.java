package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;
import br.com.quadevo.mdm.libs.android.notification.receivers.MDMNotificationReceiver;

import com.lge.appcatalog.v2.R;

import app.notification.image.ImageLoader;
import mdm.core.DebugLogger;

/**
 * The notification of a message with a gallery: its images are fetched and kept (the inbox reads
 * them back under "CarouselImage" + message id + gallery id), and the first one is shown beside
 * the title and body.
 */
final class CarouselNotification {

    void start(final MDMData data, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap first = null;
                    for (MDMGallery item : data.getContent().getGallery()) {
                        Bitmap image = ImageLoader.fetchImage(context, item.getPicture(), "CarouselImage" + data.getId() + item.getId());
                        if (first == null) first = image;
                    }
                    post(data, first, context);
                } catch (Throwable t) {
                    DebugLogger.logError(t, "mdm-notification", 4);
                }
            }
        }.start();
    }

    private static RemoteViews views(int layout, MDMData data, Bitmap image, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.carousel_title, data.getTitle());
        views.setTextViewText(R.id.carousel_body, data.getBody());
        if (image != null) views.setImageViewBitmap(R.id.carousel_image, image);
        return views;
    }

    private static void post(MDMData data, Bitmap image, Context context) {
        Intent intent = new Intent(context, MDMNotificationReceiver.class);
        intent.putExtra("data_intent_key", data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "handsMDM")
                .setSmallIcon(NotificationIconIds.notificationIcon)
                .setAutoCancel(true)
                .setContentTitle(data.getTitle())
                .setContentText(data.getBody())
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(views(NotificationLayoutIds.compactLayout, data, image, context))
                .setCustomBigContentView(views(NotificationLayoutIds.defaultLayout, data, image, context))
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("handsMDM", "Message Center", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NotificationIds.nextId(), builder.build());
    }
}
