/*
 * Base for catalog loaders that act both as connectivity broadcast receivers and as web service
 * response listeners. After register(), each connectivity change reaches onReceive, which calls
 * the subclass's onConnectionAvailable only when a network is up and the network preference is on.
 * Subclasses call appendDefaultParams while building a request URL and keep the returned
 * parameters. They later use the language in those parameters when caching and showing the
 * response. The shared Gson instance decodes both cached and fetched JSON.
 */
package app.catalog.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lge.appcatalog.bean.WSDefaultParams;

import app.links.WebServiceClient;
import app.remoteconfig.AppPrefs;
import app.support.CacheManager;

import com.google.gson.Gson;

import java.util.Locale;

public abstract class BaseWebServiceReceiver extends BroadcastReceiver implements WebServiceClient.ResponseListener {

    protected Gson converter;
    protected Context context;
    protected WebServiceClient client;
    /**
     * Records whether this receiver is registered with the context, so repeated register or
     * unregister calls do nothing.
     */
    private boolean registered;

    public BaseWebServiceReceiver(Context context) {
        this.context = context;
        this.client = WebServiceClient.getInstance(context);
        this.converter = new Gson();
        this.registered = false;
    }

    /**
     * Returns the installed versionCode as text, or an empty string when the package lookup fails,
     * so a version parameter is still sent.
     */
    private String getAppVersion() {
        try {
            return String.valueOf(context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }
        return "";
    }

    /**
     * Always adds language, model, version and api, adds country, mcc and mnc only when non-empty,
     * and ends with a hash. It returns the same values so callers can compare the request language
     * with the device locale when the reply arrives.
     */
    protected WSDefaultParams appendDefaultParams(Uri.Builder builder, String hash) {
        TelephonyManager manager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        WSDefaultParams params = new WSDefaultParams();
        params.setCountry(manager.getSimCountryIso());
        params.setModel(Build.MODEL);
        params.setAppVersion(getAppVersion());
        params.setLanguage(Locale.getDefault().toString());
        params.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));

        builder.appendQueryParameter("language", params.getLanguage())
                .appendQueryParameter("model", params.getModel())
                .appendQueryParameter("version", params.getAppVersion())
                .appendQueryParameter("api", params.getApiLevel());
        if (!params.getCountry().isEmpty())
            builder.appendQueryParameter("country", params.getCountry());

        // The SIM operator code is split after three characters: for example "12345" gives mcc
        // "123" and mnc "45".
        if (!manager.getSimOperator().isEmpty()) {
            params.setMcc(manager.getSimOperator().substring(0, 3));
            params.setMnc(manager.getSimOperator().substring(3));

            if (!params.getMcc().isEmpty())
                builder.appendQueryParameter("mcc", params.getMcc());
            if (!params.getMnc().isEmpty())
                builder.appendQueryParameter("mnc", params.getMnc());
        }

        // Subclasses pass an empty hash for preloaded cache; any other value is forwarded
        // unchanged as the hash parameter.
        if (hash == null || hash.isEmpty()) {
            // no cached hash: derive one from the request parameters
            params.setHash(CacheManager.md5(params.getLanguage() + params.getModel()
                    + params.getApiLevel() + params.getCountry() + params.getMcc()
                    + params.getMnc() + params.getAppVersion()));
            builder.appendQueryParameter("hash", params.getHash());

        } else {
            builder.appendQueryParameter("hash", hash);
        }
        return params;
    }

    public void register() {
        if (registered)
            return;
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void unregister() {
        // Skipping when not registered avoids unregisterReceiver, which throws for a receiver that
        // is not registered.
        if (!registered)
            return;
        this.context.unregisterReceiver(this);
        registered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the system network check and the app network preference must pass. When the network
        // is up but the preference is off, nothing is logged or loaded.
        if (WebServiceClient.isNetworkAvailable(context)) {
            if(AppPrefs.isNetworkEnabled()) {
                Log.d("AppCatalogLog", this.getClass().getSimpleName() + " - Internet available");
                onConnectionAvailable();
            }
        }
        else
            Log.d("AppCatalogLog", this.getClass().getSimpleName() + " - No internet connection");

    }

    protected abstract void onConnectionAvailable();

}
