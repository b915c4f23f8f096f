/*
 * Pairs a notification with an optional later date and converts the pair to and from JSON. The
 * notification is nested as its own object through MDMData. The date uses the JsonDateFormats
 * format and is written only when it is set.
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

public class MDMInAppItem implements Serializable, JsonSerializable {
    private MDMData data;
    /**
     * Null until setDateLater is called or the JSON carries the key.
     */
    private Date dateLater;

    public MDMInAppItem(MDMData data) {
        this.data = data;
    }

    public MDMInAppItem(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // data is required; if it is missing the error is logged and dateLater is not read
            // either.
            data = new MDMData(json.getJSONObject("data"));

            if (json.has("dateLater"))
                dateLater = format.parse(json.getString("dateLater"));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public MDMData getData() {
        return data;
    }

    public Date getDateLater() {
        return dateLater;
    }

    public void setDateLater(Date dateLater) {
        this.dateLater = dateLater;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // data must be set for any key to be written; otherwise the error is logged and an
            // empty object is returned.
            json.put("data", data.toJson());

            if (dateLater != null)
                json.put("dateLater", format.format(dateLater));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
