/*
 * Stores a push token with its creation time and an MDMOptIn value, and converts them to and from
 * JSON. The token and date are handled by hand and are optional in both directions. The opt-in is
 * serialized with the Gson instance from JsonDateFormats and nested as an object under pushOptIn.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMPushToken implements Serializable, JsonSerializable {
    private Date dateTime;
    private String token;
    private MDMOptIn pushOptIn;

    /**
     * Every field starts null.
     */
    public MDMPushToken() {
    }

    public MDMPushToken(String token) {
        this.dateTime = new Date();
        this.token = token;
    }

    public MDMPushToken(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // An absent key resets the field to null, so calling fromJson on an existing instance
            // clears values the JSON does not carry.
            if (json.has("dateTime"))
                dateTime = format.parse(json.getString("dateTime"));
            else
                dateTime = null;

            if (json.has("token"))
                token = json.getString("token");
            else
                token = null;

            // pushOptIn is required and is read as JSON text. If it is missing, the error is
            // logged after dateTime and token have already been set.
            pushOptIn = JsonDateFormats.createGson().fromJson(json.getString("pushOptIn"), MDMOptIn.class);
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public Date getDateTime() {
        return dateTime;
    }

    public MDMOptIn getPushOptIn() {
        return pushOptIn;
    }

    public String getToken() {
        return token;
    }

    public void setPushOptIn(MDMOptIn pushOptIn) {
        this.pushOptIn = pushOptIn;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            if (dateTime != null)
                json.put("dateTime", format.format(dateTime));

            if (token != null)
                json.put("token", token);

            // Gson's output is parsed back into a JSONObject so the opt-in nests as an object
            // rather than a string. For a null opt-in Gson writes the text null, which is not an
            // object, so the key is left out and the error is logged.
            json.put("pushOptIn", new JSONObject(JsonDateFormats.createGson().toJson(pushOptIn)));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
