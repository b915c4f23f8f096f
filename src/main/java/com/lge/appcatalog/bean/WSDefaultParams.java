package com.lge.appcatalog.bean;

/**
 * The query parameters that every catalog request carries.
 */
public class WSDefaultParams {

    /**
     * Every value, the API level and mobile codes included, is held as a string. Each stays null
     * until its setter runs, and no setter checks or trims its input.
     */
    private String country;
    private String model;
    private String appVersion;
    private String language;
    private String apiLevel;
    private String mcc;
    private String mnc;
    private String hash;

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getAppVersion() { return appVersion; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }

    public String getApiLevel() { return apiLevel; }

    public void setApiLevel(String apiLevel) { this.apiLevel = apiLevel; }

    public String getMcc() { return mcc; }

    public void setMcc(String mcc) { this.mcc = mcc; }

    public String getMnc() { return mnc; }

    public void setMnc(String mnc) { this.mnc = mnc; }

    public String getHash() { return hash; }

    public void setHash(String hash) { this.hash = hash; }
}
