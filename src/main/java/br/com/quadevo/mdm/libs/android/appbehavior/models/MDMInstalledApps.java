/*
 * Keeps a list of installed-app records together with a started flag, start and sync dates and an
 * opt-in setting, and converts the whole set to and from JSON. Each entry under "apps" is parsed
 * and written through MDMApp's own JSON constructor and toJson. The opt-in object goes through a
 * Gson instance from JsonDateFormats. setApp leaves exactly one entry for the given package, while
 * setApps stores the array as given.
 */
package br.com.quadevo.mdm.libs.android.appbehavior.models;

import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;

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

public class MDMInstalledApps implements Serializable, JsonSerializable {

    /**
     * Starts empty in the no-argument constructor. getApps returns this array itself, so writing
     * into the returned array changes this object.
     */
    private MDMApp[] apps;
    private Date dateStart;
    private Date dateSync;
    private boolean isStarted = false;
    private MDMOptIn monitorOptIn;

    /**
     * Constructor
     * 
     */
    public MDMInstalledApps() {
        isStarted = false;
        dateStart = null;
        dateSync = null;
        apps = new MDMApp[] {};
    }

    /**
     * Constructor
     * 
     * @param obj JSON Object
     */
    public MDMInstalledApps(JSONObject obj) {
        fromJson(obj);
    }

    /**
     * Unlike MDMApp, each top-level key here is optional: a missing one resets its field to false,
     * null or an empty array. Errors are logged through DebugLogger instead of thrown. A failure
     * part way leaves the fields before it already replaced.
     */
    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();
            if (json.has("isStarted")) {
                isStarted = json.getBoolean("isStarted");
            } else {
                isStarted = false;
            }
            if (json.has("dateStart")) {
                dateStart = format.parse(json.getString("dateStart"));
            } else {
                dateStart = null;
            }
            if (json.has("dateSync")) {
                dateSync = format.parse(json.getString("dateSync"));
            } else {
                dateSync = null;
            }

            if (json.has("apps")) {
                JSONArray values = json.getJSONArray("apps");
                List<MDMApp> list = new ArrayList<MDMApp>();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject item = values.getJSONObject(i);
                    // MDMApp catches its own parse errors, so a malformed item still adds an entry
                    // holding whichever fields were read before the failure.
                    list.add(new MDMApp(item));
                }
                apps = list.toArray(new MDMApp[] {});
            } else {
                apps = new MDMApp[] {};
            }
            // Read last and with getString, so a missing "monitorOptIn" throws only after every
            // other field is set. The error is logged, and monitorOptIn keeps its previous value,
            // which is null on a new instance. Android's org.json getString turns the nested
            // object written by toJson into its JSON text, and Gson then parses that text.
            monitorOptIn =
                    JsonDateFormats.createGson().fromJson(json.getString("monitorOptIn"),MDMOptIn.class);

        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }
    }

    public MDMApp[] getApps() {
        return apps;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateSync() {
        return dateSync;
    }

    public MDMOptIn getMonitorOptIn() {
        return monitorOptIn;
    }

    public boolean getStarted() {
        return isStarted;
    }

    /**
     * Set Application
     * 
     * @param app Application
     */
    public void setApp(MDMApp app) {
        // Rebuilds the array without any entry whose package name equals the new app's, then
        // appends the new app at the end. For example, apps [a, b, c] and a replacement b' give
        // [a, c, b'].
        List<MDMApp> list = new ArrayList<MDMApp>();
        if ((apps != null) && (apps.length > 0)) {
            for (MDMApp d : apps) {
                if (!d.getPackageName().equals(app.getPackageName())) {
                    list.add(d);
                }
            }
        }
        list.add(app);
        apps = list.toArray(new MDMApp[] {});
    }

    public void setApps(MDMApp[] apps) {
        this.apps = apps;
    }

    public void setDateStart(Date date) {
        dateStart = date;
    }

    public void setDateSync(Date date) {
        dateSync = date;
    }

    public void setMonitorOptIn(MDMOptIn value) {
        monitorOptIn = value;
    }

    /**
     * Set as Started
     * 
     * @param started Started
     */
    public void setStarted(boolean started) {
        isStarted = started;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            json.put("isStarted", isStarted);
            if (dateStart != null) {
                json.put("dateStart", format.format(dateStart));
            }
            if (dateSync != null) {
                json.put("dateSync", format.format(dateSync));
            }

            JSONArray values = new JSONArray();
            for (MDMApp item : apps) {
                values.put(item.toJson());
            }
            json.put("apps", values);

            // Stored as a nested JSON object rather than a string, by reparsing Gson's output;
            // fromJson relies on getString coercing it back to text.
            json.put(
                    "monitorOptIn",
                    new JSONObject(JsonDateFormats.createGson()
                            .toJson(monitorOptIn)));
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }

        return json;
    }

}
