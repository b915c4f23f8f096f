/*
 * Inbox entry: a notification plus an unread flag and a filing status, stored as JSON with the
 * status written as its lowercase text. A new item starts unread with status NEW. The setters
 * change both values, and toJson and fromJson persist them.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;

import org.json.JSONObject;

public class MDMInboxItem implements Serializable, JsonSerializable {
    private MDMData data;
    private Boolean unread;
    private Status status;

    public MDMInboxItem(MDMData data) {
        this.data = data;
        // A fresh item is always NEW and unread; neither value is taken from the notification.
        this.status = Status.NEW;
        this.unread = true;
    }

    public MDMInboxItem(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            data = new MDMData(json.getJSONObject("data"));
            // All three keys are required. A missing one is logged and leaves it and the fields
            // after it null, so status can end up null rather than NEW.
            unread = json.getBoolean("unread");
            status = Status.fromString(json.getString("status"));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public MDMData getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    public Boolean isUnread() {
        return unread;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("data", data.toJson());
            json.put("unread", unread);
            // status must be non-null here; a null status stops the write after data and unread,
            // and the error is logged.
            json.put("status", status.toString());
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }

    public enum Status {
        NEW("new"),
        BOOKMARK("bookmark"),
        ARCHIVED("archived");

        private String value;

        Status(String value) {
            this.value = value.toLowerCase();
        }

        /**
         * Only the exact strings "bookmark" and "archived" match; any other value, including null
         * or upper-case text, becomes NEW.
         */
        public static Status fromString(String string) {
            if (string != null) {
                switch (string) {
                    case "bookmark":
                        return BOOKMARK;
                    case "archived":
                        return ARCHIVED;
                }
            }
            return NEW;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
