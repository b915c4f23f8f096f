/*
 * Wraps a single inbox flag, carried as the highlight part of the content model, and reads and
 * writes it as JSON.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMHighlight implements Serializable, JsonSerializable {
    /**
     * Boxed so it can be null; it stays null when the JSON has no boolean inbox value.
     */
    private Boolean inbox;

    public MDMHighlight(Boolean inbox) {
        this.inbox = inbox;
    }

    public MDMHighlight(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            inbox = json.getBoolean("inbox");
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public Boolean getInbox() {
        return inbox;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // A null flag removes the key instead of writing it.
            json.put("inbox", inbox);
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
