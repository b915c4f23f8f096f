/*
 * One gallery entry with id, picture, caption and url strings, and JSON conversion in both
 * directions. All four keys are required when reading: the first one missing throws, is logged,
 * and leaves it and the fields after it null. Writing puts all four keys, and org.json drops any
 * key whose value is null.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMGallery implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 7958420983843936394L;

    private String id;
    private String picture;
    private String caption;
    private String url;

    /**
     * Creates an entry with every field null.
     */
    public MDMGallery() {
    }

    public MDMGallery(String id, String picture, String caption, String url) {
        this.id = id;
        this.picture = picture;
        this.caption = caption;
        this.url = url;
    }

    public MDMGallery(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            id = json.getString("id");
            picture = json.getString("picture");
            caption = json.getString("caption");
            url = json.getString("url");
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public String getCaption() {
        return caption;
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // Keys are written in a fixed order; an exception on one is logged and the keys after
            // it are skipped.
            json.put("id", id);
            json.put("picture", picture);
            json.put("caption", caption);
            json.put("url", url);
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
