/*
 * Holds one installed app's package, version, install and update times, store flag, total size and
 * an optional uninstall time, and converts it to and from a JSON object. The JSON constructor
 * hands off to fromJson. The value constructor leaves the uninstall time null until setUninstall
 * is called. Reading and writing both build their date format through
 * JsonDateFormats.createDateFormat, so dates written by toJson are parsed by fromJson with a
 * format from the same call.
 */
package br.com.quadevo.mdm.libs.android.appbehavior.models;

import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MDMApp implements Serializable, JsonSerializable {

    /**
     * Keep this value fixed so that Java-serialized instances can be read back. Renaming or
     * retyping the fields below can still break that.
     */
    private static final long serialVersionUID = -3560248518253807839L;
    private Date firstInstall;
    private Date lastUpdate;
    private String packageName;
    private double totalSizeBytes;
    /**
     * Null unless setUninstall sets it or the JSON carries an "uninstall" key; toJson leaves the
     * key out while it is null.
     */
    private Date uninstall;
    private int versionCode;
    private String versionName;
    private boolean isStore;

    /**
     * Constructor
     * 
     * @param obj JSON Object
     */
    public MDMApp(JSONObject obj) {
        fromJson(obj);
    }

    /**
     * Every key except "uninstall" is read with a throwing getter, in the order below. The first
     * missing or malformed key throws; the exception is printed and swallowed, and fields after it
     * keep their earlier values. For example, if "lastUpdate" is absent on a new instance, the
     * package, version name, version code and first install are set, while lastUpdate stays null,
     * isStore false and totalSizeBytes 0.0.
     */
    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();
            packageName = json.getString("packageName");
            versionName = json.getString("versionName");
            versionCode = json.getInt("versionCode");
            firstInstall = format.parse(json.getString("firstInstall"));
            lastUpdate = format.parse(json.getString("lastUpdate"));
            isStore = json.getBoolean("isStore");
            totalSizeBytes = json.getDouble("totalSizeBytes");

            // Optional key: when it is absent, uninstall is left as it was rather than cleared.
            if (json.has("uninstall")) {
                uninstall = format.parse(json.getString("uninstall"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     * 
     * @param packageName Package
     * @param versionName Version Name
     * @param versionCode Version Code
     * @param firstInstall First Install
     * @param lastUpdate Last Update
     * @param isStore Is Store
     * @param totalSizeBytes Size in Bytes
     */
    public MDMApp(String packageName, String versionName, int versionCode, Date firstInstall,
            Date lastUpdate, boolean isStore, double totalSizeBytes) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.firstInstall = firstInstall;
        this.lastUpdate = lastUpdate;
        this.isStore = isStore;
        this.totalSizeBytes = totalSizeBytes;
    }

    public Date getFirstInstall() {
        return firstInstall;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getTotalSizeBytes() {
        return totalSizeBytes;
    }

    public Date getUninstall() {
        return uninstall;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isStore() {
        return isStore;
    }

    /**
     * Set Uninstalled
     * 
     * @param value Uninstalled Time
     */
    public void setUninstall(Date value) {
        uninstall = value;
    }

    /**
     * Writes the same keys fromJson reads, so the result can be passed back to the JSON
     * constructor. A null firstInstall or lastUpdate makes format throw. The exception is printed,
     * and the object comes back holding only the keys put before that point.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            json.put("packageName", packageName);
            json.put("versionName", versionName);
            json.put("versionCode", versionCode);
            json.put("firstInstall", format.format(firstInstall));
            json.put("lastUpdate", format.format(lastUpdate));
            json.put("isStore", isStore);
            json.put("totalSizeBytes", totalSizeBytes);

            // Omitting the key here pairs with fromJson, which then leaves uninstall unchanged.
            if (uninstall != null) {
                json.put("uninstall", format.format(uninstall));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

}
