/*
 * Describes one Wi-Fi network by SSID, BSSID, frequency and signal strength, and converts it to
 * and from JSON using keys that match the field names. MDMBehavior uses it for the connected
 * network and for each network in a scan list.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMWifi implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 6212443413990879628L;
    private String ssid;
    private String bssid;
    private Integer frequency;
    private Integer signalStrenght;

    public MDMWifi(String ssid, String bssid, Integer frequency, Integer signalStrenght) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.signalStrenght = signalStrenght;
    }

    public void fromJson(JSONObject obj) {
        try {
            // All four keys are required. The first missing one stops the read and is logged,
            // leaving that field and the fields after it unset.
            this.ssid = obj.getString("ssid");
            this.bssid = obj.getString("bssid");
            this.frequency = obj.getInt("frequency");
            this.signalStrenght = obj.getInt("signalStrenght");
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public String getBssid() {
        return bssid;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public Integer getSignalStrenght() {
        return signalStrenght;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // A null ssid or bssid is dropped by put, so fromJson cannot read the result back in
            // full.
            obj.put("ssid", this.ssid);
            obj.put("bssid", this.bssid);
            obj.put("frequency", this.frequency);
            obj.put("signalStrenght", this.signalStrenght);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMWifi(JSONObject obj) {
        this.fromJson(obj);
    }
}
