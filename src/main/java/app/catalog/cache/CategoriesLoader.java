/*
 * Fills the navigation drawer with category items, first from the cached JSON and then, when the
 * cache is not valid and the network preference is on, from the category web service.
 * loadCategories chooses between the cache and a request. onResponse handles the "category"
 * action, stores the result and updates the drawer. The params and cacheFile saved by
 * loadCategories are read again in onResponse, so a reply always belongs to the most recent load.
 */
package app.catalog.cache;

import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.appcatalog.bean.CacheFile;
import com.lge.appcatalog.bean.WSDefaultParams;
import com.lge.appcatalog.bean.webservice.response.WSResponse;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;

import app.model.CacheKey;
import app.model.CacheState;
import app.model.HttpMethod;
import app.support.AppConfig;
import app.support.CacheManager;
import app.drawer.NavigationDrawer;
import app.remoteconfig.AppPrefs;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class CategoriesLoader extends BaseWebServiceReceiver {

    private ArrayList<DrawerItem> categories;
    private CacheFile cacheFile;
    private Type responseType;
    /**
     * Set at the start of a load and cleared when the load ends without a request, fails to build
     * its URL, or gets its "category" reply; while set, loadCategories returns at once.
     */
    private boolean loading;
    private NavigationDrawer drawer;
    private WSDefaultParams params;

    public CategoriesLoader(Context context, NavigationDrawer drawer) {
        super(context);
        this.drawer = drawer;
        this.loading = false;
        responseType = new TypeToken<ArrayList<DrawerItem>>() {
        }.getType();
        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));
    }

    @Override
    protected void onConnectionAvailable() {
        if (AppPrefs.isNetworkEnabled())
            loadCategories();
    }

    public void loadCategories() {
        if (loading)
            return;
        loading = true;

        if(!AppPrefs.isNetworkEnabled()) {
            CacheManager.deleteCache(context, CacheKey.CATEGORIES);
            CacheManager.deleteCache(context, CacheKey.HOME);
        }
        cacheFile = CacheManager.loadCache(context, CacheKey.CATEGORIES);

        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));

        try {
            // Gson returns null for null input, so a missing content and a parse error both leave
            // categories null.
            categories = converter.fromJson(cacheFile.getContent(), responseType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            categories = null;
        }

        if (categories != null) {
            Log.d("AppCatalogLog", CategoriesLoader.class.getSimpleName() + " - populating from cache: " + cacheFile.getContent());
            drawer.setDrawerContent(categories);
        } else {
            // For unusable content the timestamp is zeroed before the expiration status is read
            // below.
            cacheFile.setTimestamp(0);
        }


        // A valid cache ends the load here, with the drawer already filled above.
        if (cacheFile.getExpirationStatus() == CacheState.VALID) {
            loading = false;
            Log.d("AppCatalogLog", CategoriesLoader.class.getSimpleName() + " - cache still valid. Not calling webservice");
        } else if (!AppPrefs.isNetworkEnabled()) {
            // Without network use the drawer keeps what it has, or shows its no-connection row.
            loading = false;
            if (categories == null) drawer.setDrawerContent(null);
        } else {
            Uri.Builder builder = Uri.parse(AppConfig.getBaseUrl(context)).buildUpon();
            builder.appendPath("category");

            // Preloaded content gets an empty hash, so the server receives one derived from this
            // request's parameters rather than the stored one.
            if (cacheFile.getExpirationStatus() == CacheState.PRELOADED) {
                params = appendDefaultParams(builder, "");
            } else {
                params = appendDefaultParams(builder, cacheFile.getHash());
            }

            try {
                // The "category" tag is what onResponse matches; the loading flag stays set until
                // that reply arrives.
                client.request(HttpMethod.GET, new URL(builder.build().toString()),
                        "category", this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }


    @Override
    public void onResponse(WSResponse response) {
        switch (response.getAction()) {
            case "category":
                ArrayList<DrawerItem> content;
                switch (response.getCode()) {
                    // 201 keeps the cached list as the content. 200 replaces it when the body
                    // parses and falls back to the cached list otherwise. Any other code keeps the
                    // cached list.
                    case 201:
                        // the cached content stays current: store it again for the request language
                        CacheManager.writeCache(context, params.getLanguage(), CacheKey.CATEGORIES, cacheFile.getContent());
                        content = categories;
                        break;
                    case 200:
                        try {
                            content = converter.fromJson(response.getContent(), responseType);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            content = null;
                        }
                        if (content != null) {
                            CacheManager.writeCache(context, params.getLanguage(), CacheKey.CATEGORIES, response.getContent());
                        } else {
                            content =  categories;
                        }
                        break;
                    default:
                        content = categories;
                        break;
                }
                // The drawer is updated only if the device locale still equals the language sent.
                // For example, a reply for en_US is cached but not shown after a switch to fr_FR.
                if (Locale.getDefault().toString().equals(params.getLanguage())) {
                    drawer.setDrawerContent(content);
                }
                loading = false;
                break;
        }

    }
}
