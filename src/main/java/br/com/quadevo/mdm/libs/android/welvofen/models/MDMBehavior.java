/*
 * A timestamped context sample: activity type, headphone state, weather, battery, the connected
 * Wi-Fi and the Wi-Fi networks found in a scan. fromJson and toJson mirror each other and hand
 * nested parts to MDMWeather, MDMBattery and MDMWifi. Every part except dateTime is optional and
 * is written only when set. resolveActivityType turns an integer code into the string kept in
 * activityType.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMBehavior implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 5436691286321111217L;
    private Date dateTime;
    private String activityType;
    private Boolean headphonePluggedIn;
    private MDMWeather weather;
    private MDMBattery battery;
    private MDMWifi wifiConnected;
    private MDMWifi[] wifiAvailable;

    /**
     * References are stored as given, including the array, so later changes to the caller's array
     * show through getWifiAvailable.
     */
    public MDMBehavior(
            Date dateTime,
            String activityType,
            Boolean headphonePluggedIn,
            MDMWeather weather,
            MDMBattery battery,
            MDMWifi wifiConnected,
            MDMWifi[] wifiAvailable) {
        this.dateTime = dateTime;
        this.activityType = activityType;
        this.headphonePluggedIn = headphonePluggedIn;
        this.weather = weather;
        this.battery = battery;
        this.wifiConnected = wifiConnected;
        this.wifiAvailable = wifiAvailable;
    }

    public void fromJson(JSONObject obj) {
        try {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe, so sharing one across calls would need locking.
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            // dateTime is the only required key: if it is missing or cannot be parsed, the catch
            // logs the error and none of the optional fields below are read.
            this.dateTime = dateFormat
                    .parse(obj.getString("dateTime"));
            if (obj.has("activityType")) {
                this.activityType = obj.getString("activityType");
            }
            if (obj.has("headphonePluggedIn")) {
                this.headphonePluggedIn = obj.getBoolean("headphonePluggedIn");
            }
            if (obj.has("weather")) {
                this.weather = new MDMWeather(obj.getJSONObject("weather"));
            }
            if (obj.has("battery")) {
                this.battery = new MDMBattery(obj.getJSONObject("battery"));
            }
            if (obj.has("wifiConnected")) {
                this.wifiConnected = new MDMWifi(obj.getJSONObject("wifiConnected"));
            }
            // Each element becomes its own MDMWifi. An element that is not an object throws and
            // ends the read, and wifiAvailable stays unset because it is assigned only after the
            // loop.
            if (obj.has("wifiAvailable")) {
                JSONArray wifiAvailable = obj.getJSONArray("wifiAvailable");
                List<MDMWifi> wifiAvailableList = new ArrayList<MDMWifi>();
                for (int i = 0; i < wifiAvailable.length(); i++) {
                    JSONObject wifiAvailableItem = wifiAvailable.getJSONObject(i);
                    wifiAvailableList.add(new MDMWifi(wifiAvailableItem));
                }
                this.wifiAvailable = wifiAvailableList.toArray(new MDMWifi[0]);
            }
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public String getActivityType() {
        return activityType;
    }

    public MDMBattery getBattery() {
        return battery;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Boolean getHeadphonePluggedIn() {
        return headphonePluggedIn;
    }

    public MDMWeather getWeather() {
        return weather;
    }

    public MDMWifi[] getWifiAvailable() {
        return wifiAvailable;
    }

    public MDMWifi getWifiConnected() {
        return wifiConnected;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            // With a null dateTime the format call throws, so the object comes back empty and the
            // error is logged.
            obj.put("dateTime", dateFormat.format(dateTime));
            if (activityType != null) {
                obj.put("activityType", activityType);
            }
            if (headphonePluggedIn != null) {
                obj.put("headphonePluggedIn", headphonePluggedIn);
            }
            if (weather != null) {
                obj.put("weather", weather.toJson());
            }
            if (battery != null) {
                obj.put("battery", battery.toJson());
            }
            if (wifiConnected != null) {
                obj.put("wifiConnected", wifiConnected.toJson());
            }
            // Unlike the other optional parts, wifiAvailable is always written, as an empty array
            // when the field is null, so reading it back gives a zero-length array rather than
            // null.
            JSONArray wifiAvailable = new JSONArray();
            if (this.wifiAvailable != null) {
                for (MDMWifi wifi : this.wifiAvailable) {
                    wifiAvailable.put(wifi.toJson());
                }
            }
            obj.put("wifiAvailable", wifiAvailable);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMBehavior(JSONObject obj) {
        this.fromJson(obj);
    }

    /**
     * Maps a numeric activity code to its name, and any code not listed, such as 4 or 6, gives
     * "UNKNOWN". For example, 3 gives "STILL" and 16 gives "IN_ROAD_VEHICLE".
     */
    public static String resolveActivityType(int type) {
        String activity = "UNKNOWN";
        switch (type) {
            case 0:
                activity = "IN_VEHICLE";
                break;
            case 1:
                activity = "ON_BICYCLE";
                break;
            case 2:
                activity = "ON_FOOT";
                break;
            case 3:
                activity = "STILL";
                break;
            case 5:
                activity = "TILTING";
                break;
            case 7:
                activity = "WALKING";
                break;
            case 8:
                activity = "RUNNING";
                break;
            case 16:
                activity = "IN_ROAD_VEHICLE";
                break;
            case 17:
                activity = "IN_RAIL_VEHICLE";
                break;
            default:
                break;
        }
        return activity;
    }
}
