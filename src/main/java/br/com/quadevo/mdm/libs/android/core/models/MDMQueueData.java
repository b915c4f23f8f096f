/*
 * Represents one pending request in the queue: its JSON body, an alias used to look up its URL,
 * the HTTP method name and the date it was queued. An item is built either from those values or
 * from a stored JSON object. toJson writes back the same five keys that fromJson reads, with the
 * date in the shared format.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import app.crypto.HashUtils;
import app.storage.JsonSerializable;
import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMQueueData implements Serializable, JsonSerializable {

    private static final long serialVersionUID = -555525537584680475L;

    /**
     * Both the queue order and the non-Wi-Fi send delay are counted from this date.
     */
    private Date date;
    private String id;
    private String json;
    private String method;
    private String urlAlias;

    public MDMQueueData(JSONObject jsonObj){
        fromJson(jsonObj);
    }

    public MDMQueueData(Date date, String json, String urlAlias, String method) {
        // The id is the MD5 hash of the payload, so two items with the same JSON share an id. When
        // sent items are matched by id, such items count as one.
        this.id = HashUtils.md5(json);
        this.date = date;
        this.json = json;
        this.urlAlias = urlAlias;
        this.method = method;
    }

    public void fromJson(JSONObject jsonObj) {

        try{

            SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();

            // All five keys are required and are read in this order. If one is missing, or the
            // date fails to parse, the fields after it keep their earlier values, which are null
            // for a new object.
            this.date = mdmDateFormat.parse(jsonObj.getString("date"));
            this.id = jsonObj.getString("id");
            this.json = jsonObj.getString("json");
            this.urlAlias = jsonObj.getString("urlAlias");
            this.method = jsonObj.getString("method");

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public String getMethod() {
        return method;
    }

    public String getUrlAlias() {
        return urlAlias;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrlAlias(String urlAlias) {
        this.urlAlias = urlAlias;
    }

    @Override
    public JSONObject toJson() {

        JSONObject jsonObj = new JSONObject();

        try{

            SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();

            // A null date makes format throw before any key is put, so the object returned is then
            // empty.
            jsonObj.put("date", mdmDateFormat.format(this.date));
            jsonObj.put("id", this.id);
            jsonObj.put("json", this.json);
            jsonObj.put("urlAlias", this.urlAlias);
            jsonObj.put("method", this.method);

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        return String.format("MDMQueue Date: %s JSON: %s URL: %s METHOD: %s", getDate(), getJson(), getUrlAlias(), getMethod());
    }
}
