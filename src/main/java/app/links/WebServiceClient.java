package app.links;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import br.ufc.great.termsandconditionslib.checker.NetworkChecker;

import com.lge.appcatalog.bean.webservice.response.WSResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.model.HttpMethod;
import app.support.AppConfig;

/**
 * Calls the catalog server off the main thread and answers on it with the status, the raw body
 * and the action; a request that fails answers with status 0 and no body.
 */
public final class WebServiceClient {

    private static WebServiceClient instance;

    /**
     * One worker thread: requests run one at a time in submission order, and their answers are
     * posted to the main thread in that same order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResponseListener {
        void onResponse(WSResponse response);
    }

    private WebServiceClient() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances. The context is not used.
     */
    public static synchronized WebServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new WebServiceClient();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkChecker.INSTANCE.isConnected(context);
    }

    public void request(HttpMethod method, URL url, String action, ResponseListener listener) {
        executor.execute(() -> {
            WSResponse response = call(method, url, action);
            // The response is fully built on the worker; the listener always runs on the main
            // thread.
            mainHandler.post(() -> listener.onResponse(response));
        });
    }

    private static WSResponse call(HttpMethod method, URL url, String action) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.getValue());
            connection.setConnectTimeout(AppConfig.getRequestTimeout());
            connection.setReadTimeout(AppConfig.getSocketTimeout());
            int code = connection.getResponseCode();
            // Statuses of 400 and up still return their code, with the error body when there is
            // one. The error stream can be null, which leaves the body empty.
            InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (stream != null) {
                try (InputStream in = stream) {
                    // Decoded as UTF-8 whatever charset the server declares.
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new WSResponse(action, code, body);
        } catch (IOException e) {
            Log.d("AppCatalogLog", "WebServiceClient - " + action + " failed: " + e);
            return new WSResponse(action, 0, null);
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
