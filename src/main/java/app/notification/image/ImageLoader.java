package app.notification.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import mdm.core.DebugLogger;

/**
 * Images of push messages, kept as files in the app's files directory under a key, so that the
 * inbox can show them again without the network.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    private static File fileOf(Context context, String key) {
        return new File(context.getFilesDir(), "mdm_images" + File.separator + key + ".png");
    }

    /**
     * The image at url, fetched once and then read from the files kept under key; null when it
     * can't be had.
     */
    public static Bitmap fetchImage(Context context, String url, String key) {
        Bitmap bitmap = readImage(context, key);
        if (bitmap != null) {
            return bitmap;
        }
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable t) {
            DebugLogger.logError(t, "mdm-notification", Log.INFO);
            return null;
        }
        if (bitmap != null) {
            File file = fileOf(context, key);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Throwable t) {
                DebugLogger.logError(t, "mdm-notification", Log.INFO);
            }
        }
        return bitmap;
    }

    /**
     * The image kept under key, or null.
     */
    public static Bitmap readImage(Context context, String key) {
        File file = fileOf(context, key);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
