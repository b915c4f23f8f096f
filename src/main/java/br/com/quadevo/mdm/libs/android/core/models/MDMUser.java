/*
 * Stores the device user's identity and start state: the advertising id, app id, an optional euid,
 * whether tracking was started, and the app version, SDK version and date of that start, plus the
 * server endpoints. fromJson and toJson map these fields to the same keys. The date uses the
 * shared format, and the endpoints go through the Gson instance from JsonDateFormats.
 * QueueReceiver uses the endpoints to turn a queued item's URL alias into a URL.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import app.storage.JsonSerializable;
import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMUser implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 8310158937611034623L;

    private String advertisingId;
    private String appId;
    /**
     * Boxed, so an unknown state can stay null; isStarted reads null as false.
     */
    private Boolean started;
    private String startedAppVersion;
    private Date startedDate;
    private String startedSdkVersion;
    /**
     * Resolves the URL aliases of queued requests into full URLs.
     */
    private MDMEndpoints endpoints;
    private String euid;

    /**
     * Empty constructor for building a user field by field through the setters.
     */
    public MDMUser(){}

    public MDMUser(JSONObject jsonObj){
        fromJson(jsonObj);
    }

    /**
     * All keys but startedDate and euid, which a stopped user lacks, are required; on the first
     * missing key the rest stay unset. "endpoints" is read as a string and parsed with Gson,
     * matching how toJson writes it.
     */
    public void fromJson(JSONObject jsonObj){

        try{

            SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();

            // Checked with has first, because getString throws on a missing key and would end the
            // parse before any required field is read.
            this.startedDate = jsonObj.has("startedDate") ? mdmDateFormat.parse(jsonObj.getString("startedDate")) : null;
            this.advertisingId = jsonObj.getString("advertisingId");
            this.appId = jsonObj.getString("appId");
            // optString with a null fallback keeps a missing euid as null instead of failing.
            this.euid = jsonObj.optString("euid", null);
            this.started = jsonObj.getBoolean("started");
            this.startedSdkVersion = jsonObj.getString("startedSdkVersion");
            this.startedAppVersion = jsonObj.getString("startedAppVersion");

            this.endpoints = JsonDateFormats.createGson().fromJson(jsonObj.getString("endpoints"), MDMEndpoints.class);

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAppId() {
        return appId;
    }

    public MDMEndpoints getEndpoints() {
        return endpoints;
    }

    public String getEuid() {
        return euid;
    }

    public String getStartedAppVersion() {
        return startedAppVersion;
    }

    public Date getStartedDate() {
        return startedDate;
    }

    public String getStartedSdkVersion() {
        return startedSdkVersion;
    }

    /**
     * Returns false when started was never set, so a user built from partial JSON still gives a
     * plain yes or no.
     */
    public Boolean isStarted() {

        if(this.started == null)
            return false;

        return this.started;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEndpoints(MDMEndpoints endpoints) {
        this.endpoints = endpoints;
    }

    public void setEuid(String euid) {
        this.euid = euid;
    }

    public void setStarted(Boolean started) {
        this.started = started;
    }

    public void setStartedAppVersion(String startedAppVersion) {
        this.startedAppVersion = startedAppVersion;
    }

    public void setStartedDate(Date startedDate) {
        this.startedDate = startedDate;
    }

    public void setStartedSdkVersion(String startedSdkVersion) {
        this.startedSdkVersion = startedSdkVersion;
    }

    /**
     * A null startedDate or euid is left out.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObj = new JSONObject();

        try{

            SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();

            jsonObj.put("startedDate", this.startedDate == null ? null : mdmDateFormat.format(this.startedDate));
            jsonObj.put("advertisingId", this.advertisingId);
            jsonObj.put("appId", this.appId);
            jsonObj.put("euid", this.euid);
            jsonObj.put("started", this.started);
            jsonObj.put("startedSdkVersion", this.startedSdkVersion);
            jsonObj.put("startedAppVersion", this.startedAppVersion);

            // Gson's text is parsed back into a JSONObject, so the endpoints are nested as an
            // object. If that step throws, the keys written above are still returned.
            jsonObj.put("endpoints", new JSONObject(JsonDateFormats.createGson().toJson(this.endpoints)));

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

        return jsonObj;
    }

}
