/*
 * One position fix: timestamp, latitude, longitude, altitude, accuracy and speed, with a JSON form
 * that uses the same key names. MDMGeo stores one of these per visit, and MDMSnapshot uses its
 * dateTime both to expire history entries and to replace an entry with the same time. fromJson
 * requires all six keys, and on a failure it logs the error and leaves the remaining fields unset.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMLocation implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 7158445168894375436L;
    private Date dateTime;
    private Double latitude;
    private Double longitude;
    private Double altitude;
    private Float accuracy;
    private Float speed;

    public MDMLocation(Date dateTime, Double latitude, Double longitude, Double altitude, Float accuracy, Float speed) {
        this.dateTime = dateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
    }

    public void fromJson(JSONObject obj) {
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            this.dateTime = dateFormat
                    .parse(obj.getString("dateTime"));
            this.latitude = obj.getDouble("latitude");
            this.longitude = obj.getDouble("longitude");
            this.altitude = obj.getDouble("altitude");
            // JSON numbers are read as double and narrowed to float for accuracy and speed, which
            // drops precision.
            this.accuracy = (float) obj.getDouble("accuracy");
            this.speed = (float) obj.getDouble("speed");
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getSpeed() {
        return speed;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            // A null dateTime makes format throw, so nothing is written. A null number field is
            // dropped by put, and a NaN or infinite value throws and skips the puts after it.
            obj.put("dateTime", dateFormat.format(dateTime));
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("altitude", altitude);
            obj.put("accuracy", accuracy);
            obj.put("speed", speed);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMLocation(JSONObject obj) {
        this.fromJson(obj);
    }
}
