/*
 * Holds one app entry from a web service response and carries it between Android components as a
 * Parcelable. Gson fills the fields by name, except that the JSON keys link and play_id are mapped
 * onto googlePlayLink and playId. writeToParcel and CREATOR.createFromParcel must handle the seven
 * fields in the same order (id, name, author, icon, googlePlayLink, score, playId), because a
 * Parcel is read back by position, not by key. equals compares all seven fields and treats two
 * nulls as equal.
 */
package com.lge.appcatalog.bean.webservice.response.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class App implements Parcelable {

    private String author;
    /**
     * Gson fills this from the JSON key link, not from the field name.
     */
    @SerializedName("link")
    private String googlePlayLink;
    private String icon;
    private int    id;
    private String name;
    /**
     * Gson fills this from the JSON key play_id.
     */
    @SerializedName("play_id")
    private String playId;

    private int    score;

    @Override
    public boolean equals( Object obj ) {
        // The classes must match exactly, so an instance of a subclass never equals an App, even
        // with identical fields. The null test comes first so that getClass is never called on
        // null.
        if ( obj == null || obj.getClass() != this.getClass() )
            return false;

        if ( this == obj )
            return true;

        final App other = (App) obj;
        if ( this.id != other.getId() )
            return false;

        // Every String field is checked the same way: two nulls match, one null is a mismatch, and
        // otherwise String.equals decides. The first field that differs ends the comparison.
        if ( this.name == null ? other.getName() != null : !this.name
                .equals( other.getName() ) )
            return false;

        if ( this.author == null ? other.getAuthor() != null : !this.author
                .equals( other.getAuthor() ) )
            return false;

        if ( this.icon == null ? other.getIcon() != null : !this.icon
                .equals( other.getIcon() ) )
            return false;

        if ( this.googlePlayLink == null ? other.getGooglePlayLink() != null
                : !this.googlePlayLink.equals( other.getGooglePlayLink() ) )
            return false;

        if ( this.score != other.getScore() )
            return false;

        if ( this.playId == null ? other.getPlayId() != null : !this.playId
                .equals( other.getPlayId() ) )
            return false;

        return true;
    }

    public String getAuthor() {
        return author;
    }

    public String getGooglePlayLink() {
        return googlePlayLink;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlayId() {
        return playId;
    }

    public int getScore() {
        return score;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setGooglePlayLink(String googlePlayLink) {
        this.googlePlayLink = googlePlayLink;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayId(String play_id) {
        this.playId = play_id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Rebuilds an App by reading values in the order writeToParcel wrote them. Changing the order
     * on one side alone would shift every later value into the wrong field, for example putting
     * the author into name.
     */
    public static final Parcelable.Creator< App > CREATOR     = new Parcelable.Creator< App >() {

                                                                  public App createFromParcel(Parcel in) {
                                                                      App app = new App();
                                                                      app.setId( in.readInt() );
                                                                      app.setName( in.readString() );
                                                                      app.setAuthor( in
                                                                              .readString() );
                                                                      app.setIcon( in.readString() );
                                                                      app.setGooglePlayLink( in
                                                                              .readString() );
                                                                      app.setScore( in.readInt() );
                                                                      app.setPlayId( in.readString() );
                                                                      return app;
                                                                  }

                                                                  public App[] newArray(int size) {
                                                                      return new App[size];
                                                                  }
                                                              };

    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; the same seven values are written in every case.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt( getId() );
        out.writeString( getName() );
        out.writeString( getAuthor() );
        out.writeString( getIcon() );
        out.writeString( getGooglePlayLink() );
        out.writeInt( getScore() );
        out.writeString( getPlayId() );
    }
}
