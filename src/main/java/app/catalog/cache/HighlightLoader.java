/*
 * Loads the home screen blocks from the highlight web service and keeps two cache entries, HOME
 * and HOME_TMP, always written with the same JSON. loadHome checks HOME's expiration. When HOME is
 * valid, the view gets the blocks parsed from HOME_TMP. Otherwise a request is sent, and
 * onResponse, matched by the "highlight" action, rewrites both entries and hands the view the
 * parsed body or null. getCachedBlocks and getTempBlocks read stored blocks directly, and
 * clearHomeTemp drops the temporary entry.
 */
package app.catalog.cache;

import com.google.gson.reflect.TypeToken;

import android.net.Uri;
import android.util.Log;

import com.lge.appcatalog.bean.CacheFile;
import com.lge.appcatalog.bean.WSDefaultParams;
import com.lge.appcatalog.bean.webservice.response.WSResponse;
import com.lge.appcatalog.bean.webservice.response.content.Block;

import app.model.CacheKey;
import app.model.CacheState;
import app.model.HttpMethod;
import app.support.AppConfig;
import app.support.CacheManager;
import app.remoteconfig.AppPrefs;
import app.ui.fragment.HomeFragment;

import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HighlightLoader extends BaseWebServiceReceiver {

    private HomeFragment view;
    private CacheFile cacheFile;
    private Type responseType;
    private boolean loading;
    private WSDefaultParams params;

    public HighlightLoader(HomeFragment view) {
        super(view.getContext());
        this.view = view;
        responseType = new TypeToken<ArrayList<Block>>() {
        }.getType();
        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));
    }

    @Override
    protected void onConnectionAvailable() {
        if (AppPrefs.isNetworkEnabled()){
            Log.d("AppCatalogLog", HighlightLoader.class.getSimpleName() + "> onConnectionAvailable");
            loadHome();
        }
    }

    /**
     * Deletes only HOME_TMP and leaves HOME untouched, so a later valid-cache load finds no temp
     * blocks and passes null to the view.
     */
    public void clearHomeTemp(){
        if(CacheManager.existsInCache(context, CacheKey.HOME_TMP,"","")){
            CacheManager.deleteCache(context, CacheKey.HOME_TMP);
        }
    }

    public void loadHome() {
        if (loading)
            return;
        loading = true;

        // With the network preference off, only HOME is deleted, and the request below is still
        // attempted when HOME is not valid.
        if(!AppPrefs.isNetworkEnabled()) {
            CacheManager.deleteCache(context, CacheKey.HOME);
        }

        AppConfig.setTimeoutMinutes(AppConfig.getBuildNumber(context));

        cacheFile = CacheManager.loadCache(context, CacheKey.HOME);
        // On a valid HOME the view is filled from HOME_TMP, not from HOME; a missing, unparseable
        // or empty temp list becomes null.
        if (cacheFile.getExpirationStatus() == CacheState.VALID) {
            Log.d("AppCatalogLog", HighlightLoader.class.getSimpleName() + " - cache still valid. Not calling webservice");
            loading = false;

            ArrayList<Block> tempBlocks = getTempBlocks();
            if (tempBlocks != null && !tempBlocks.isEmpty()) {
                view.populateHomeContent(tempBlocks);
            } else {
                view.populateHomeContent(null);
            }
        } else {
            Log.d("AppCatalogLog", HighlightLoader.class.getSimpleName() + " - CACHE NO VALID.");
            Uri.Builder builder = Uri.parse(AppConfig.getBaseUrl(context)).buildUpon();
            builder.appendPath("highlight");

            // Preloaded HOME is sent with an empty hash, so one is derived from the request
            // parameters instead of the stored hash.
            if (cacheFile.getExpirationStatus() == CacheState.PRELOADED) {
                params = appendDefaultParams(builder, "");
            } else {
                params = appendDefaultParams(builder, cacheFile.getHash());
            }

            try {
                client.request(HttpMethod.GET, new URL(builder.build().toString()),
                        "highlight", this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                loading = false;
                // When the URL cannot be built, the view still receives a null result and the load
                // ends.
                view.populateHomeContent(null);
            }
        }
    }

    @Override
    public void onResponse(WSResponse response) {
        // content stays null unless a 200 body parses, so a 201, an unparseable 200 and any other
        // code all hand the view null.
        ArrayList<Block> content = null;
        switch (response.getAction()) {
            case "highlight":
                switch (response.getCode()) {
                    // 201 rewrites both entries with the cached JSON under the request language,
                    // while the view is still passed null.
                    case 201:
                        // the cached content stays current: store it again for the request language
                        CacheManager.writeCache(context, params.getLanguage(), CacheKey.HOME, cacheFile.getContent());
                        CacheManager.writeCache(context, params.getLanguage(), CacheKey.HOME_TMP, cacheFile.getContent());
                        break;
                    case 200:
                        try {
                            content = converter.fromJson(response.getContent(), responseType);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (content != null) {
                            CacheManager.writeCache(context, params.getLanguage(),
                                    CacheKey.HOME, response.getContent());
                            CacheManager.writeCache(context, params.getLanguage(),
                                    CacheKey.HOME_TMP, response.getContent());
                        } else {
                            Log.d("AppCatalogLog", HighlightLoader.class.getSimpleName() + "Invalid home content");
                        }
                        break;
                }
                // loading is cleared before the locale check, so a reply for an outdated language
                // ends the load without updating the view.
                loading = false;
                if (Locale.getDefault().toString().equals(params.getLanguage())) {
                    view.populateHomeContent(content);
                }
                break;
        }
    }


    /**
     * Reads HOME, but when temp blocks exist it switches to the preloaded HOME content instead;
     * returns null when the chosen content is absent or unparseable.
     */
    public ArrayList<Block> getCachedBlocks() {
        CacheFile cf = CacheManager.loadCache(context, CacheKey.HOME);

        List<Block> tempBlocks = getTempBlocks();
        if (tempBlocks != null && !tempBlocks.isEmpty()) {
            cf = CacheManager.loadPreloadedContent(context, CacheKey.HOME, "");
        }

        ArrayList<Block> blocks = null;
        try {
            blocks = converter.fromJson(cf.getContent(), responseType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return blocks;
    }

    /**
     * Returns null when HOME_TMP does not exist or its JSON fails to parse; an existing but empty
     * list is returned as it is.
     */
    public ArrayList<Block> getTempBlocks() {
        if (!CacheManager.existsInCache(context, CacheKey.HOME_TMP, "", "")) {
            Log.d("AppCatalogLog", HighlightLoader.class.getSimpleName() + " - Picasso cache home temp not exist");
            return null;
        }
        ArrayList<Block> tempBlocks = null;
        CacheFile cacheFile = CacheManager.loadCache(context, CacheKey.HOME_TMP);
        try {
            tempBlocks = converter.fromJson(cacheFile.getContent(), responseType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return tempBlocks;
    }
}
