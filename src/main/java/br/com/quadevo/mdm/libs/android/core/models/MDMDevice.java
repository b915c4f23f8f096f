/*
 * Holds a snapshot of device details, such as platform, model, rooted state and enabled
 * accessibility services, with a started flag and two timestamps, and converts it to and from
 * JSON. updateDeviceInfo merges fresh readings into the stored values, sets the updated flag when
 * any differs, and stamps dateTime with the time of the merge. The updated flag is neither written
 * by toJson nor read by fromJson, so an instance rebuilt from JSON starts with it false.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMDevice implements JsonSerializable {

    private String carrier;
    private String codename;
    private Date dateStart;
    private Date dateTime;
    private String[] enabledAccessibilityServices;
    private boolean isRooted;
    private boolean isStarted = false;
    /**
     * Set only by updateDeviceInfo and never cleared in this class, so once true it stays true for
     * the life of the instance.
     */
    private boolean updated = false;
    private String locale;
    private String manufacturer;
    private String model;
    private String platform;
    private String systemVersion;
    private String timezone;

    /**
     * Constructor
     * 
     */
    public MDMDevice() {
        // Leaves every string field and the accessibility list null. The JSON constructor instead
        // gives empty strings for absent keys.
        isStarted = false;
        dateStart = null;
    }

    /**
     * Constructor
     * 
     * @param obj JSON Object
     */
    public MDMDevice(JSONObject obj) {
        fromJson(obj);
    }

    /**
     * The started flag and both dates are reset when their keys are absent. String fields use
     * optString, so a missing key becomes an empty string, and a missing isRooted becomes false.
     * Only the accessibility list keeps its previous value when absent. Errors are logged through
     * DebugLogger, and parsing stops at the failing key.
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
            if (json.has("dateTime")) {
                dateTime = format.parse(json.getString("dateTime"));
            } else {
                dateTime = null;
            }

            platform = json.optString("platform");
            systemVersion = json.optString("systemVersion");
            isRooted = json.optBoolean("isRooted");
            manufacturer = json.optString("manufacturer");
            model = json.optString("model");
            codename = json.optString("codename");
            carrier = json.optString("carrier");

            // When present, the array is copied item by item into a fresh String array; on
            // Android, getString turns non-string items into their text.
            if (json.has("enabledAccessibilityServices")) {
                JSONArray values = json.getJSONArray("enabledAccessibilityServices");
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < values.length(); i++) {
                    String item = values.getString(i);
                    list.add(item);
                }
                enabledAccessibilityServices = list.toArray(new String[] {});
            }
            timezone = json.optString("timezone");
            locale = json.optString("locale");

        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-devicebehavior", Log.INFO);
        }
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCodename() {
        return codename;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String[] getEnabledAccessibilityServices() {
        return enabledAccessibilityServices;
    }

    public String getLocale() {
        return locale;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean getStarted() {
        return isStarted;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    public boolean isRooted() {
        return isRooted;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setDateStart(Date date) {
        dateStart = date;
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
            if (dateTime != null) {
                json.put("dateTime", format.format(dateTime));
            }
            json.put("platform", platform);
            json.put("systemVersion", systemVersion);
            json.put("isRooted", isRooted);
            json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("codename", codename);
            json.put("carrier", carrier);

            // Always written, as an empty array when the list is null. Reading it back therefore
            // gives an empty array rather than null, and a later null reading in updateDeviceInfo
            // then counts as a change.
            JSONArray values = new JSONArray();
            if (enabledAccessibilityServices != null) {
                for (String value : enabledAccessibilityServices) {
                    values.put(value);
                }
            }
            json.put("enabledAccessibilityServices", values);
            json.put("timezone", timezone);
            json.put("locale", locale);

        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-devicebehavior", Log.INFO);
        }

        return json;
    }

    /**
     * Compares each reading with the stored value and copies it in only when it differs, setting
     * updated on any change. A null string argument counts as no reading and never replaces the
     * stored value. For example, stored model "X1" and a new "X2" set model and updated. A null
     * model leaves "X1" and updated as they were.
     */
    public void updateDeviceInfo(String platform, String systemVersion, boolean isRooted,
            String manufacturer, String model, String codename, String carrier,
            String[] enabledAccessibilityServices, String timezone, String locale) {
        // Stamped on every call, even when no reading differs.
        dateTime = new Date();

        if ((platform != null) && (!platform.equals(this.platform))) {
            this.platform = platform;
            updated = true;
        }
        if ((systemVersion != null) && (!systemVersion.equals(this.systemVersion))) {
            this.systemVersion = systemVersion;
            updated = true;
        }
        // A primitive always carries a value, so this comparison runs on every call and a false
        // argument can replace a stored true.
        if (isRooted != this.isRooted) {
            this.isRooted = isRooted;
            updated = true;
        }
        if ((manufacturer != null) && (!manufacturer.equals(this.manufacturer))) {
            this.manufacturer = manufacturer;
            updated = true;
        }
        if ((model != null) && (!model.equals(this.model))) {
            this.model = model;
            updated = true;
        }
        if ((codename != null) && (!codename.equals(this.codename))) {
            this.codename = codename;
            updated = true;
        }
        if ((carrier != null) && (!carrier.equals(this.carrier))) {
            this.carrier = carrier;
            updated = true;
        }
        // Unlike the string fields, a null list is accepted here. Arrays.equals treats two nulls
        // as equal and null against any array as different, so a null reading replaces a stored
        // list and sets updated. The caller's array is stored as passed.
        if (!Arrays.equals(enabledAccessibilityServices, this.enabledAccessibilityServices)) {
            this.enabledAccessibilityServices = enabledAccessibilityServices;
            updated = true;
        }
        if ((timezone != null) && (!timezone.equals(this.timezone))) {
            this.timezone = timezone;
            updated = true;
        }
        if ((locale != null) && (!locale.equals(this.locale))) {
            this.locale = locale;
            updated = true;
        }
    }

}
