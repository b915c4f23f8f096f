/*
 * Holds one battery reading (percentage, charging flag and temperature) and converts it to and
 * from a flat JSON object with those three keys. The JSON constructor hands off to fromJson, which
 * reads the keys in order and logs any failure instead of throwing. A missing key therefore leaves
 * that field, and every field read after it, null.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMBattery implements Serializable, JsonSerializable {
    private static final long serialVersionUID = -261136369654651070L;
    private Integer percentage;
    private Boolean charging;
    private Integer temperature;

    public MDMBattery(Integer percentage, Boolean charging, Integer temperature) {
        this.percentage = percentage;
        this.charging = charging;
        this.temperature = temperature;
    }

    public void fromJson(JSONObject obj) {
        try {
            this.percentage = obj.getInt("percentage");
            this.charging = obj.getBoolean("charging");
            this.temperature = obj.getInt("temperature");
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public Boolean getCharging() {
        return charging;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public Integer getTemperature() {
        return temperature;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null field is dropped from the output by JSONObject.put, so reading this object
            // back stops at the missing key.
            obj.put("percentage", this.percentage);
            obj.put("charging", this.charging);
            obj.put("temperature", this.temperature);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMBattery(JSONObject obj) {
        this.fromJson(obj);
    }
}
