/*
 * Holds one process-wide Volley request queue behind a synchronized, lazily created singleton, and
 * HttpClient adds each request to it.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Only the first caller's application context is kept; the queue is built from it.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
        ImageLoader imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {

                    private final LruCache<String, Bitmap>
                            cache = new LruCache<>(20);
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    /**
     * Synchronized so that two first calls cannot build two instances; the context argument
     * matters only on the first call.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * Volley runs the request on its own threads and delivers the listener callbacks on the main
     * thread.
     */
    public <T> void add(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * The constructor reaches this lazy path first, so every later caller gets the queue it built.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

}
