package br.com.quadevo.mdm.libs.android.notification.models;

import f.b.d.x.c_2;

/**
 * The annotation names give the serialized key for each field. Only logo and picture can be
 * changed after construction.
 */
public class MDMInboxFeatured {
    @c_2("title")
    private String title;
    @c_2("body")
    private String body;
    @c_2("logo")
    private String logo;
    @c_2("picture")
    private String picture;
    @c_2("caption")
    private String caption;
    @c_2("url")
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

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
