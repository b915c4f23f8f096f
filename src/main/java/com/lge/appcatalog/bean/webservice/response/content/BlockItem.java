/*
 * Holds one entry inside a content block and carries it between components as a Parcelable. Gson
 * maps the JSON key play_id onto playId, and the other fields take their JSON names directly.
 * equals and hashCode both use the same five fields (icon, author, name, playId, link), so
 * fullLink affects neither, while the Parcel round trip carries all six fields. The writer and the
 * reader must both keep the order icon, author, name, playId, link, fullLink.
 */
package com.lge.appcatalog.bean.webservice.response.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BlockItem implements Parcelable {

    private String author;
    private String fullLink;
    private String icon;
    private String link;
    private String name;
    @SerializedName("play_id")
    private String playId;

    /**
     * Static accessor that returns the same Creator instance held in the public CREATOR field,
     * which is the field the Parcelable contract reads.
     */
    public static Parcelable.Creator<BlockItem> getCREATOR() {
        return CREATOR;
    }

    @Override
    public boolean equals( Object obj ) {
        // The classes must match exactly, so an instance of a subclass never equals a BlockItem.
        if ( obj == null || obj.getClass() != this.getClass() )
            return false;

        if ( this == obj )
            return true;

        final BlockItem other = (BlockItem) obj;
        // Each field uses a null-aware test: two nulls match, one null fails, and otherwise
        // String.equals decides. The first field that differs returns false.
        if ( this.icon == null ? other.getIcon() != null : !this.icon
                .equals( other.getIcon() ) )
            return false;

        if ( this.author == null ? other.getAuthor() != null : !this.author
                .equals( other.getAuthor() ) )
            return false;

        if ( this.name == null ? other.getName() != null : !this.name
                .equals( other.getName() ) )
            return false;

        if ( this.playId == null ? other.getPlayId() != null : !this.playId
                .equals( other.getPlayId() ) )
            return false;

        if ( this.link == null ? other.getLink() != null : !this.link
                .equals( other.getLink() ) )
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items always share a hash.
        // Objects.hash accepts null fields. Two items that differ only in fullLink are equal and
        // have the same hash.
        return java.util.Objects.hash( icon, author, name, playId, link );
    }

    public String getAuthor() {
        return author;
    }

    public String getFullLink() {
        return fullLink;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getPlayId() {
        return playId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFullLink(String fullLink) {
        this.fullLink = fullLink;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }
    public static final Parcelable.Creator< BlockItem > CREATOR     = new Parcelable.Creator< BlockItem >() {

                                                                        // Reads the fields in the order writeToParcel writes
                                                                        // them. Since Parcel values are positional, changing
                                                                        // only one side would misplace the values, for
                                                                        // example putting the author string into icon.
                                                                        public BlockItem createFromParcel( Parcel in ) {
                                                                            BlockItem blockItem = new BlockItem();
                                                                            blockItem.setIcon( in
                                                                                    .readString() );
                                                                            blockItem
                                                                                    .setAuthor( in
                                                                                            .readString() );
                                                                            blockItem.setName( in
                                                                                    .readString() );
                                                                            blockItem
                                                                                    .setPlayId( in
                                                                                            .readString() );
                                                                            blockItem
                                                                                    .setLink( in
                                                                                            .readString() );
                                                                            blockItem
                                                                                    .setFullLink( in
                                                                                            .readString() );
                                                                            return blockItem;
                                                                        }

                                                                        public BlockItem[] newArray(
                                                                                int size ) {
                                                                            return new BlockItem[size];
                                                                        }
                                                                    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields directly rather than through the getters, in the same six-value order that
     * createFromParcel reads. flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeString( icon );
        out.writeString( author );
        out.writeString( name );
        out.writeString( playId );
        out.writeString( link );
        out.writeString( fullLink );
    }
}
