/*
 * Plain holder for a featured inbox entry's title, body, logo, picture, caption and link. Gson
 * maps it to JSON through the SerializedName annotations instead of the hand-written conversion
 * the other models use. Only logo and picture can change after construction.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import com.google.gson.annotations.SerializedName;

public class MDMInboxFeatured {
    /**
     * Each annotated key equals its field name, so renaming a field leaves its JSON key unchanged.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("logo")
    private String logo;
    @SerializedName("picture")
    private String picture;
    @SerializedName("caption")
    private String caption;
    @SerializedName("url")
    private String url;

    public MDMInboxFeatured(String title, String body, String logo, String picture, String caption, String url) {
        this.title = title;
        this.body = body;
        this.logo = logo;
        this.picture = picture;
        this.caption = caption;
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public String getCaption() {
        return caption;
    }

    public String getLogo() {
        return logo;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Logo and picture are the only fields with setters.
     */
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
