/*
 * Represents one survey choice, an id and a description, and converts it to and from JSON using
 * the same two keys, logging any failure rather than throwing it.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMSurveyOption implements Serializable, JsonSerializable {

    private String id;
    private String description;

    public MDMSurveyOption(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    /**
     * Reads id before description, so if the id is missing the description is never read.
     */
    public void fromJson(JSONObject jsonObject) {
        try
        {
            this.id = jsonObject.getString("id");
            this.description = jsonObject.getString("description");
        }
        catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("description", description);
        } catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }
        return json;
    }


    /**
     * Leaves id null; because JSONObject.put with a null value removes the key, toJson then
     * outputs only "description".
     */
    public MDMSurveyOption(String description) {
        this.description = description;
    }
}
