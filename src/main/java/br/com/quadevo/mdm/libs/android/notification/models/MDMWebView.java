/*
 * Carries a title and URL for web content, read from and written to JSON under the same two keys;
 * it is Serializable, so it can travel as an Intent extra.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMWebView implements Serializable, JsonSerializable {

    /**
     * A fixed serialVersionUID keeps the serialized form accepted after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -3827985674675266831L;
    private String title;
    private String url;

    public MDMWebView(JSONObject jsonObject) {
        fromJson(jsonObject);
    }


    /**
     * A missing "title" aborts parsing before "url" is read, so both fields stay null and the
     * error is only logged.
     */
    public void fromJson(JSONObject jsonObject) {
        try
        {
            this.title = jsonObject.getString("title");
            this.url = jsonObject.getString("url");
        }
        catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("url", url);
        } catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }
        return json;
    }


    public MDMWebView(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
