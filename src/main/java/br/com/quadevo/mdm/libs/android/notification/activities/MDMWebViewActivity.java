/*
 * Shows the web page carried by a push payload or a web view extra inside an in-app WebView. Both
 * onPostCreate and onNewIntent call loadWebContent, which picks the page from the current intent
 * and reports an open when full push data is present. It then resolves a redirect and appends the
 * advertising id on a background thread before loading the page on the UI thread. The inbox also
 * uses the two static helpers to open pages in a Custom Tab. Links that leave the resolved URL
 * open in an external viewer and close this screen.
 */
package br.com.quadevo.mdm.libs.android.notification.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;

import mdm.core.DebugLogger;
import mdm.core.MdmUserService;
import app.notification.PushNotifier;
import com.lge.appcatalog.v2.R;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class MDMWebViewActivity extends AppCompatActivity {

    /**
     * Blocks re-entry into loadWebContent. It is cleared as soon as the background work has been
     * started, not when the page finishes loading.
     */
    private Boolean loading = false;

    /**
     * Adds an adid query parameter taken from the stored user; for example, a URL with ?a=1 ends
     * up with ?a=1&adid= followed by the id. Without a user, the URL is only parsed and turned
     * back into a string.
     */
    public static String appendAdvertisingId(final Context context, final String targetUrl) {
        String updatedUrl = "";
        MDMUser user = MdmUserService.getUser(context);
        if (user != null) {
            Uri.Builder builder = Uri.parse(targetUrl).buildUpon();
            builder.appendQueryParameter("adid", user.getAdvertisingId());
            updatedUrl = builder.build().toString();
        } else {
            updatedUrl = Uri.parse(targetUrl).toString();
        }
        return updatedUrl;
    }

    /**
     * Makes one request with no proxy and redirects turned off, then reads only the Location
     * header. A relative Location is resolved against the original URL. Any failure, including a
     * malformed URL, is logged and the input is returned unchanged.
     */
    public static String resolveRedirect(final String targetUrl) {
        String result = targetUrl;
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setInstanceFollowRedirects(false);
            String redirect = conn.getHeaderField("Location");
            conn.disconnect();
            if (redirect != null) {
                result = new URL(url, redirect).toString();
            }
        } catch (Throwable err) {
            DebugLogger.logError(err, "mdm-notification", Log.INFO);
        }
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebContent() {
        if (loading) {
            return;
        }
        loading = true;
        try {

            // parse webView
            MDMWebView webView = null;
            // Full push data wins over a bare web view extra, and only full push data reports an
            // open.
            if (PushNotifier.hasMdmData(this.getIntent())) {
                final MDMData data = PushNotifier.getMdmData(this.getIntent());
                PushNotifier.reportOpen(data, null, this.getApplicationContext());
                webView = data.getContent().getWebView();
            } else if (PushNotifier.hasWebViewExtra(this.getIntent())) {
                webView = PushNotifier.getWebView(this.getIntent());
            }

            // close if invalid object
            if (webView == null) {
                // With nothing to show, the screen leaves through the back handling.
                this.onBackPressed();
                return;
            }

            // show view
            setContentView(R.layout.activity_webview);

            // set webView settings
            final TextView textViewTitle = findViewById(R.id.activity_webview_title);
            textViewTitle.setText(webView.getTitle());
            if (this.getActionBar() != null) {
                this.getActionBar().hide();
            }
            final WebView webviewComponent = findViewById(R.id.activity_webview_layout);
            webviewComponent.getSettings().setJavaScriptEnabled(true);
            webviewComponent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The URL is captured before the thread starts, so the request in resolveRedirect runs
            // off the UI thread.
            final String currentUrl = webView.getUrl();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // resolve url and append adid
                        String targetUrl = MDMWebViewActivity.resolveRedirect(currentUrl);
                        targetUrl = MDMWebViewActivity.appendAdvertisingId(MDMWebViewActivity.this.getApplicationContext(), targetUrl);
                        // update activity
                        final String finalTargetUrl = targetUrl;
                        // The WebView is configured and loaded on the UI thread.
                        MDMWebViewActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    webviewComponent.setWebViewClient(new WebViewClient() {
                                        @Override
                                        // on page loaded
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            // update loader
                                            final ProgressBar loaderComponent = findViewById(R.id.activity_webview_progressbar);
                                            // Hides the spinner whenever any page finishes
                                            // loading.
                                            loaderComponent.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        // on url overriding
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            // URLs containing the resolved target stay in the
                                            // WebView. Any other link opens in an external
                                            // activity and this screen finishes; for example, a
                                            // link to another site leaves the in-app view.
                                            if (url != null && url.contains(finalTargetUrl)) {
                                                // open on webView
                                                return false;
                                            } else {
                                                // open externally
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setData(Uri.parse(url));
                                                startActivity(intent);
                                                // close activity
                                                MDMWebViewActivity.this.finish();
                                                // the url is handled here
                                                return true;
                                            }
                                        }
                                    });
                                    webviewComponent.loadUrl(finalTargetUrl);
                                } catch (Throwable err) {
                                    DebugLogger.logError(new Throwable("Error while loading url.", err), "mdm-notification", Log.INFO);
                                }
                            }
                        });
                    } catch (Throwable err) {
                        DebugLogger.logError(new Throwable("Error while setting url.", err), "mdm-notification", Log.INFO);
                    }

                }
            }.start();
        } catch (Throwable err) {
            DebugLogger.logError(new Throwable("Error while setting view up.", err), "mdm-notification", Log.INFO);
        }
        // Reached right after the thread starts, so a second call can begin another load while the
        // first is still running.
        loading = false;
    }

    public void close(View view) {
        // Click handler for a layout view; it delegates to the back behaviour.
        this.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // The new intent replaces the old one before loading, so the newest page is the one shown.
        loadWebContent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadWebContent();
    }

}
