/*
 * Records a campaign and pushset pair with a timestamp set to the current time when the record is
 * created. The record converts to and from JSON, and the timestamp uses the JsonDateFormats
 * format.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMNotificationHistory implements Serializable, JsonSerializable {
    private Date dateTime;
    private String campaign;
    private String pushset;

    public MDMNotificationHistory(String campaign, String pushset) {
        // The timestamp is the moment of construction, not a value from the caller.
        this.dateTime = new Date();
        this.campaign = campaign;
        this.pushset = pushset;
    }

    public MDMNotificationHistory(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // All three keys are required. Parsing stops at the first one that is missing or
            // malformed, which is logged and leaves the rest null.
            dateTime = format.parse(json.getString("dateTime"));
            campaign = json.getString("campaign");
            pushset = json.getString("pushset");
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public String getCampaign() {
        return campaign;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getPushset() {
        return pushset;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // Formatting a null dateTime throws, so a record left without one after a failed parse
            // is written as an empty object.
            json.put("dateTime", format.format(dateTime));
            json.put("campaign", campaign);
            json.put("pushset", pushset);
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
