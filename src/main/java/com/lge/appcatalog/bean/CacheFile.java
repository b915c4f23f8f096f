package com.lge.appcatalog.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.CacheState;
import app.support.AppConfig;

/**
 * Cached text plus its hash and last-update time; Parcelable, so the write order in writeToParcel
 * must match the read order in CREATOR.
 */
public class CacheFile implements Parcelable {

    private String  content   = "";
    private String  hash;

    private long    timestamp = 0;

    /**
     * Return the cached content
     * 
     * @return the {@code String} content of the cache file
     */
    public String getContent() {
        return content;
    }

    /**
     * A timestamp of zero or below means the entry was never updated, so it counts as preloaded
     * rather than valid or expired.
     */
    public CacheState getExpirationStatus() {
        long lastTimestamp = getTimestamp();

        if ( lastTimestamp > 0 ) {
            // Expired only when the age is strictly greater than the timeout; an age exactly equal
            // to it is still valid.
            if ( (System.currentTimeMillis() - lastTimestamp) > AppConfig
                    .getTimeoutMillis() )
                return CacheState.EXPIRED;
            return CacheState.VALID;
        } else {
            return CacheState.PRELOADED;
        }
    }

    public String getHash() {
        return hash;
    }

    /**
     * Return the timestamp of the last update of the {@link CacheFile}
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Set the cached content
     * 
     * @param content
     *            the content to cache
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setHash( String hash ) {
        this.hash = hash;
    }

    /**
     * Set the timestamp of the last update
     * 
     * @param timestamp
     *            the timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static final Parcelable.Creator< CacheFile > CREATOR     = new Parcelable.Creator< CacheFile >() {

        public CacheFile createFromParcel(Parcel in) {
            CacheFile cacheFile = new CacheFile();

            // Reads content, hash, then timestamp, mirroring writeToParcel; changing one order
            // without the other shifts every field.
            cacheFile.setContent( in.readString() );
            cacheFile.setHash( in.readString() );
            cacheFile.setTimestamp( in.readLong() );
            return cacheFile;
        }

        public CacheFile[] newArray(int size) {
            return new CacheFile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString( getContent() );
        out.writeString( getHash() );
        out.writeLong( getTimestamp() );
    }
}
