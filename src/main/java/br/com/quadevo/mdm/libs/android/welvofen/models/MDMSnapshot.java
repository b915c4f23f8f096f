/*
 * The top-level location-tracking state: a started flag with its start date, the latest visit, a
 * history of past visits and the location opt-in. addGeoHistory appends a visit while pruning the
 * history. fromJson and toJson cover all five fields, nest MDMGeo JSON, and pass the opt-in
 * through Gson as a nested object that is read back from its text form.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMSnapshot implements Serializable, JsonSerializable {
    private boolean isStarted = false;
    private Date dateStart;
    private MDMGeo geoLatest;
    private MDMGeo[] geoHistory;
    private MDMOptIn locationOptIn;

    public MDMSnapshot() {
        this.isStarted = false;
        this.dateStart = null;
        this.geoLatest = null;
        // geoHistory starts as an empty array rather than null, because addGeoHistory and toJson
        // iterate it without a check.
        this.geoHistory = new MDMGeo[0];
        this.locationOptIn = null;
    }

    // Drops entries older than 7 days and any entry with the same location time as the new one.
    public void addGeoHistory(MDMGeo geo) {
        // The cutoff is the current time minus 7 calendar days. At noon, an entry whose location
        // time is at or before noon seven days earlier counts as expired.
        Calendar oldestAllowedDate = Calendar.getInstance();
        oldestAllowedDate.add(Calendar.DATE, -7);
        long oldestAllowedTime = oldestAllowedDate.getTimeInMillis();
        // A new visit with no location gets time 0. This then matches only entries whose location
        // time is the epoch.
        long geoTime = geo.getLocation() != null ? geo.getLocation().getDateTime().getTime() : 0;
        List<MDMGeo> geos = new ArrayList<MDMGeo>();
        for (MDMGeo g : this.geoHistory) {
            // Each stored entry needs a location with a dateTime. Otherwise this line throws
            // before the history is reassigned, so the history stays as it was.
            long gTime = g.getLocation().getDateTime().getTime();
            boolean expired = gTime <= oldestAllowedTime;
            boolean sameGeo = gTime == geoTime;
            if (!expired && !sameGeo) {
                geos.add(g);
            }
        }
        // The new visit is appended last even if it is older than the cutoff, so the history keeps
        // insertion order rather than time order.
        geos.add(geo);
        this.geoHistory = geos.toArray(new MDMGeo[0]);
    }

    public void fromJson(JSONObject obj) {
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            // Each of the first four fields is reset when its key is absent, so reading into an
            // existing snapshot does not keep stale values.
            if (obj.has("isStarted")) {
                this.isStarted = obj.getBoolean("isStarted");
            } else {
                this.isStarted = false;
            }
            if (obj.has("dateStart")) {
                this.dateStart = dateFormat
                        .parse(obj.getString("dateStart"));
            } else {
                this.dateStart = null;
            }
            if (obj.has("geoLatest")) {
                this.geoLatest = new MDMGeo(obj.getJSONObject("geoLatest"));
            } else {
                this.geoLatest = null;
            }
            if (obj.has("geoHistory")) {
                JSONArray geoHistory = obj.getJSONArray("geoHistory");
                List<MDMGeo> geoHistoryList = new ArrayList<MDMGeo>();
                for (int i = 0; i < geoHistory.length(); i++) {
                    JSONObject geo = geoHistory.getJSONObject(i);
                    geoHistoryList.add(new MDMGeo(geo));
                }
                this.geoHistory = geoHistoryList.toArray(new MDMGeo[0]);
            } else {
                this.geoHistory = new MDMGeo[0];
            }
            // getString also accepts the nested object that toJson writes and returns its JSON
            // text for Gson to parse. A missing key throws and leaves the opt-in as it was.
            this.locationOptIn = JsonDateFormats.createGson().fromJson(obj.getString("locationOptIn"), MDMOptIn.class);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public Date getDateStart() {
        return dateStart;
    }

    public MDMGeo[] getGeoHistory() {
        return geoHistory;
    }

    public MDMGeo getGeoLatest() {
        return geoLatest;
    }

    public MDMOptIn getLocationOptIn() {
        return locationOptIn;
    }

    public Boolean getStarted() {
        return isStarted;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public void setGeoHistory(MDMGeo[] geoHistory) {
        this.geoHistory = geoHistory;
    }

    public void setGeoLatest(MDMGeo geoLatest) {
        this.geoLatest = geoLatest;
    }

    public void setLocationOptIn(MDMOptIn locationOptIn) {
        this.locationOptIn = locationOptIn;
    }

    public void setStarted(Boolean started) {
        this.isStarted = started;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            obj.put("isStarted", isStarted);
            if (dateStart != null) {
                obj.put("dateStart", dateFormat.format(dateStart));
            }
            if (geoLatest != null) {
                obj.put("geoLatest", geoLatest.toJson());
            }
            JSONArray geoHistory = new JSONArray();
            for (MDMGeo geo : this.geoHistory) {
                geoHistory.put(geo.toJson());
            }
            obj.put("geoHistory", geoHistory);
            // A null opt-in becomes the Gson text null, which the JSONObject constructor rejects,
            // so the key is left out and the error logged.
            obj.put("locationOptIn", new JSONObject(JsonDateFormats.createGson().toJson(locationOptIn)));
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMSnapshot(JSONObject obj) {
        this.fromJson(obj);
    }
}
