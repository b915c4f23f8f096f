/*
 * Holds a weather reading made of a temperature, a feels-like temperature and a condition string,
 * with a flat JSON form using those keys. fromJson reads the three keys in order and logs any
 * failure, so a missing key leaves that field and the ones after it null.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMWeather implements Serializable, JsonSerializable {
    private static final long serialVersionUID = -8033584095743033653L;
    private Float temperature;
    private Float feelsLike;
    private String condition;

    public MDMWeather(Float temperature, Float feelsLike, String condition) {
        this.temperature = temperature;
        this.feelsLike = feelsLike;
        this.condition = condition;
    }

    public void fromJson(JSONObject obj) {
        try {
            this.temperature = (float) obj.getDouble("temperature");
            this.feelsLike = (float) obj.getDouble("feelsLike");
            this.condition = obj.getString("condition");
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public String getCondition() {
        return condition;
    }

    public Float getFeelsLike() {
        return feelsLike;
    }

    public Float getTemperature() {
        return temperature;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null field is dropped by put, and a NaN or infinite temperature makes put throw,
            // which skips the keys after it.
            obj.put("temperature", this.temperature);
            obj.put("feelsLike", this.feelsLike);
            obj.put("condition", this.condition);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMWeather(JSONObject obj) {
        this.fromJson(obj);
    }
}
