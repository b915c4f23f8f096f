/*
 * Shows the apps of one category in a fragment, first from that category's cached JSON and then
 * from the category/<id> web service when the cache is not valid. loadApps reads the cache entry
 * named by the category id and issues the request. onResponse, matched by the "category/" action,
 * writes the result under the same id and passes it to the view. The loading flag blocks
 * overlapping loads, and the params and cacheFile saved by loadApps are reused when the reply
 * arrives.
 */
package app.catalog.cache;

import com.google.gson.reflect.TypeToken;

import android.net.Uri;
import android.util.Log;

import com.lge.appcatalog.bean.CacheFile;
import com.lge.appcatalog.bean.WSDefaultParams;
import com.lge.appcatalog.bean.webservice.response.WSResponse;
import com.lge.appcatalog.bean.webservice.response.content.App;

import app.model.CacheKey;
import app.model.CacheState;
import app.model.HttpMethod;
import app.support.AppConfig;
import app.support.CacheManager;
import app.remoteconfig.AppPrefs;
import app.ui.fragment.CategoryFragment;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class CategoryAppsLoader extends BaseWebServiceReceiver {

    private CategoryFragment view;
    private CacheFile cacheFile;
    private Type responseType;
    /**
     * Left at Java's default false until the first load sets it.
     */
    private boolean loading;
    private ArrayList<App> apps;
    private WSDefaultParams params;
    private int categoryId;

    public CategoryAppsLoader(CategoryFragment view, int categoryId) {
        super(view.getActivity());
        this.view = view;
        this.categoryId = categoryId;
        responseType = new TypeToken<ArrayList<App>>() {
        }.getType();
        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));
    }

    @Override
    protected void onConnectionAvailable() {
        if (AppPrefs.isNetworkEnabled())
            loadApps();
    }

    public void loadApps() {
        if (loading)
            return;
        loading = true;

        // With the network preference off, the whole per-category cache is deleted. A request is
        // still issued below when the cache is not valid.
        if(!AppPrefs.isNetworkEnabled()) {
            CacheManager.deleteCache(context, CacheKey.APPS_BY_CATEGORY);
        }
        // The category id is the cache name, so each category keeps its own entry.
        cacheFile = CacheManager.loadCacheByKey(context, CacheKey.APPS_BY_CATEGORY, String.valueOf(categoryId));

        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));

        try {
            apps = converter.fromJson(cacheFile.getContent(), responseType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            apps = null;
        }

        if (apps != null) {
            Log.d("AppCatalogLog", CategoryAppsLoader.class.getSimpleName() + " - populating from cache: " + cacheFile.getContent());
            view.showContent(apps);
        } else {
            cacheFile.setTimestamp(0);
        }

        // A negative category id never reaches the web service; for example, -1 only shows
        // whatever the cache held.
        if (cacheFile.getExpirationStatus() == CacheState.VALID || categoryId < 0) {
            loading = false;
            Log.i("AppCatalogLog", CategoryAppsLoader.class.getSimpleName() + " - cache still valid. Not calling webservice");
        } else {
            Uri.Builder builder = Uri.parse(AppConfig.getBaseUrl(context)).buildUpon();
            // appendEncodedPath keeps the slash literal, so id 7 yields .../category/7, whereas
            // appendPath would encode the slash as %2F.
            builder.appendEncodedPath("category/" + categoryId);
            if (cacheFile.getExpirationStatus() == CacheState.PRELOADED) {
                params = appendDefaultParams(builder, "");
            } else {
                params = appendDefaultParams(builder, cacheFile.getHash());
            }

            try {
                client.request(HttpMethod.GET, new URL(builder.build().toString()),
                        "category/", this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }

    @Override
    public void onResponse(WSResponse response) {
        // Replies with any other action tag are ignored and leave the loading flag unchanged.
        switch (response.getAction()) {
            case "category/":
                ArrayList<App> content;
                switch (response.getCode()) {
                    // 201 keeps the cached apps, and 200 takes the parsed body when it is valid.
                    // Every other case falls back to the cached apps, which may themselves be
                    // null.
                    case 201:
                        // the cached content stays current: store it again for the request language
                        CacheManager.writeCacheWithName(context, params.getLanguage(),
                                CacheKey.APPS_BY_CATEGORY, String.valueOf(categoryId), cacheFile.getContent());
                        content = apps;
                        break;
                    case 200:
                        try {
                            content = converter.fromJson(response.getContent(), responseType);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            content = null;
                        }
                        if (content != null) {
                            CacheManager.writeCacheWithName(context, params.getLanguage(),
                                    CacheKey.APPS_BY_CATEGORY, String.valueOf(categoryId), response.getContent());
                        } else {
                            content = apps;
                        }
                        break;
                    default:
                        content = apps;
                        break;
                }
                // Results for a language that no longer matches the device locale are cached but
                // not shown.
                if (Locale.getDefault().toString().equals(params.getLanguage())) {
                    view.showContent(content);
                }
                loading = false;
                break;
        }
    }
}
