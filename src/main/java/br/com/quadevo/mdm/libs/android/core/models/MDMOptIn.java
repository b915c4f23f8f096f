/*
 * Plain data holder for one permission opt-in record, with each field mapped to a JSON key through
 * Gson annotations.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MDMOptIn {

    @SerializedName("date")
    private String date;

    @SerializedName("level")
    private String level;

    @SerializedName("permission")
    private Boolean permission;

    @SerializedName("sdkVersion")
    private String sdkVersion;

    @SerializedName("type")
    private String type;

    /**
     * sdkVersion is left null here. It can only be filled in later through setSdkVersion, the one
     * setter this class has.
     */
    public MDMOptIn(String type, Boolean permission, String level, String date) {
        this.type = type;
        this.permission = permission;
        this.level = level;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getLevel() {
        return level;
    }

    public Boolean getPermission() {
        return permission;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getType() {
        return type;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

}
