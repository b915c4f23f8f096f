/*
 * Holds one navigation drawer entry from a response and carries it between components as a
 * Parcelable. Gson maps the JSON keys category and label onto name and screenTitle. getScreenTitle
 * substitutes name when the label is null or empty. equals, hashCode and writeToParcel all read
 * through that getter, so a missing title behaves everywhere as if it were the name. Both sides of
 * the Parcel use the order id, name, screenTitle, icon, type.
 */
package com.lge.appcatalog.bean.webservice.response.content;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.DrawerItemType;
import com.google.gson.annotations.SerializedName;

public class DrawerItem implements Parcelable {

    private String icon;
    private int    id;
    /**
     * Gson fills this from the JSON key category.
     */
    @SerializedName("category")
    private String name;
    /**
     * Gson fills this from the JSON key label. Read it through getScreenTitle to get the fallback
     * to name.
     */
    @SerializedName("label")
    private String screenTitle;
    /**
     * Starts as the CATEGORY type string, so an item whose type is never set reports that value.
     */
    private String type = DrawerItemType.CATEGORY.getType();

    @Override
    public boolean equals( Object obj ) {
        if ( obj == null || obj.getClass() != this.getClass() )
            return false;

        if ( this == obj )
            return true;

        DrawerItem other = (DrawerItem) obj;
        // The fields are read through the getters, so screen titles are compared after the
        // fallback. For example, an item with an empty label and the name Apps equals an item with
        // the label Apps and the name Apps.
        if ( this.getId() != other.getId() )
            return false;

        if ( this.getName() == null ? other.getName() != null : !this
                .getName().equals( other.getName() ) )
            return false;

        if ( this.getScreenTitle() == null ? other.getScreenTitle() != null
                : !this.getScreenTitle().equals( other.getScreenTitle() ) )
            return false;

        if ( this.getIcon() == null ? other.getIcon() != null : !this.getIcon()
                .equals( other.getIcon() ) )
            return false;

        if ( this.getType() == null ? other.getType() != null : !this.getType()
                .equals( other.getType() ) )
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same getter results that equals compares, so equal items always get equal
        // hashes. Objects.hash accepts null values.
        return java.util.Objects.hash( getId(), getName(), getScreenTitle(), getIcon(), getType() );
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

    /**
     * Falls back to the name when no screen title is set
     */
    public String getScreenTitle() {
        // Both null and the empty string count as unset. A title made only of spaces is not empty,
        // so it is returned unchanged.
        if ( this.screenTitle == null || this.screenTitle.equals( "" ) ) {
            return this.name;
        }

        return this.screenTitle;
    }

    public String getType() {
        return type;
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

    
    public void setScreenTitle( String screenTitle ) {
        this.screenTitle = screenTitle;
    }

    
    /**
     * Accepts any string; nothing checks it against a DrawerItemType value.
     */
    public void setType(String entity) {
        this.type = entity;
    }

    public static final Parcelable.Creator< DrawerItem > CREATOR     = new Parcelable.Creator< DrawerItem >() {
                                                                         // Reads the values in the order writeToParcel writes
                                                                         // them. Because the title that gets written is the
                                                                         // result of getScreenTitle, an item sent without a
                                                                         // label comes back with screenTitle holding its
                                                                         // name.
                                                                         public DrawerItem createFromParcel(
                                                                                 Parcel in ) {
                                                                             DrawerItem drawerItem = new DrawerItem();

                                                                             drawerItem
                                                                                     .setId( in
                                                                                             .readInt() );

                                                                             drawerItem
                                                                                     .setName( in
                                                                                             .readString() );

                                                                             drawerItem
                                                                                     .setScreenTitle( in
                                                                                             .readString() );

                                                                             drawerItem
                                                                                     .setIcon( in
                                                                                             .readString() );

                                                                             drawerItem
                                                                                     .setType( in
                                                                                             .readString() );

                                                                             return drawerItem;
                                                                         }

                                                                         public DrawerItem[] newArray(
                                                                                 int size ) {
                                                                             return new DrawerItem[size];
                                                                         }
                                                                     };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // flags is not used; the same five values are written in every case.
        out.writeInt( getId() );
        out.writeString( getName() );
        out.writeString( getScreenTitle() );
        out.writeString( getIcon() );
        out.writeString( getType() );
    }
}
