/*
 * Loads images into views or targets with Picasso, building the request URI from a stored URL.
 * resolveUrl adds an "http:" scheme to bare URLs, buildUri and buildUriPlain turn the result into
 * a Uri, and the load methods switch Picasso to cache-only mode when networking is disabled in
 * preferences. ImageLoadCallback hides the progress bar when loading ends and shows a fallback
 * drawable on error.
 */
package app.support;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.remoteconfig.AppPrefs;
import com.lge.appcatalog.v2.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

public abstract class ImageLoader {
    public static Uri buildUri(Context context, String url, int height) {

        Uri.Builder uriBuilder = Uri.parse(resolveUrl(context, url)).buildUpon();
        // The parameter value is always 480; the height argument only decides whether it is
        // appended, and asset URLs never get it.
        if (!url.contains("android_asset") && height > 0) {
            uriBuilder.appendQueryParameter("height", String.valueOf(480));
        }
        Uri uri = uriBuilder.build();

        Log.d("AppCatalogLog", "PicassoManager: URL - " + uri.toString());

        return uri;
    }

    public static Uri buildUriPlain(Context context, String url, int width, int height) {
        Uri uri = Uri.parse(resolveUrl(context, url)).buildUpon().build();
        Log.d("AppCatalogLog", "PicassoManager: URL - " + uri.toString());
        return uri;
    }

    public static void load(final Context context, final String url, final ImageView imageView, final ProgressBar progressBar) {
        // -1 means no placeholder, so a failed load shows the invisible icon.
        ImageLoader.loadWhenMeasured(context, url, imageView, progressBar, -1);
    }

    /**
     * Defers the request to the first pre-draw, when the view has been laid out and has a measured
     * size.
     */
    public static void loadWhenMeasured(final Context context, final String url, final ImageView imageView, final ProgressBar progressBar, final int placeholderResId) {
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the request is made once, not before every redraw.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                RequestCreator requestCreator = Picasso.with(context)
                        .load(ImageLoader.buildUriPlain(context, url, imageView.getMeasuredWidth(), imageView.getMeasuredHeight()));
                if (!AppPrefs.isNetworkEnabled()) {
                    // OFFLINE makes Picasso serve only from its cache and fail instead of
                    // downloading.
                    requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                }

                requestCreator.into(imageView, new ImageLoadCallback(context, imageView, progressBar, placeholderResId));
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    public static void loadInto(Context context, String url, Target target, int width, int height) {
        RequestCreator requestCreator = Picasso.with(context)
                .load(ImageLoader.buildUri(context, url, height));
        if (!AppPrefs.isNetworkEnabled()) {
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        }

        requestCreator.into(target);
    }

    private static String resolveUrl(Context context, String url) {
        if (!url.contains("http") && !url.contains("android.resource://")
                && !url.contains(FileUtils.getAppDataPath(context)) && !url.contains("android_asset")) {
            url = "http:" + url;
        }
        return url;
    }

    public static class ImageLoadCallback implements Callback {

        private Context context;
        private ImageView imageView;
        private ProgressBar progressBar;
        private int placeholderResId;

        public ImageLoadCallback(Context context, ImageView imageView, ProgressBar progressBar, int placeholderResId) {
            this.context = context;
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.placeholderResId = placeholderResId;
        }

        /**
         * With a null context nothing happens, so the progress bar stays visible; otherwise a
         * positive placeholderResId is shown, else the invisible icon, and API 21 and later use
         * the theme-aware getDrawable.
         */
        @Override
        public void onError() {

            if (this.context != null) {
                if (this.placeholderResId > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(this.placeholderResId, this.context.getTheme()));
                    } else {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(this.placeholderResId));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.invisible_icon, this.context.getTheme()));
                    } else {
                        this.imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.invisible_icon));
                    }
                }
                this.progressBar.setVisibility(View.GONE);
            }

        }

        @Override
        public void onSuccess() {
            this.progressBar.setVisibility(View.GONE);
        }
    }

}
