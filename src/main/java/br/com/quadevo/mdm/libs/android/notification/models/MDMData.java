/*
 * Models one notification: id, timestamp, campaign and pushset tags, title and body, icons, an
 * optional validity window, enabled features and rich content. It is built from explicit values,
 * from a flat string map in which features and content arrive as JSON text, or from JSON produced
 * earlier by toJson. The explicit-value and map paths create a random id and the current time,
 * while the JSON path restores both. Dates use the JsonDateFormats format in both directions, and
 * conversion errors are logged rather than thrown.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMData implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 3063546978974671125L;

    private String id;
    private Date dateTime;
    private String campaign;
    private String pushset;
    private String title;
    private String body;
    private String iconLarge;
    private IconSmall iconSmall;
    private Date dateStart;
    private Date dateEnd;
    private String[] features;
    private MDMContent content;

    public MDMData(String campaign, String pushset, String title, String body, String iconLarge, IconSmall iconSmall, Date dateStart, Date dateEnd, String[] features, MDMContent content) {
        // Each instance built here gets a new random id and is stamped with the creation time.
        this.id = UUID.randomUUID().toString();
        this.dateTime = new Date();
        this.campaign = campaign;
        this.pushset = pushset;
        this.title = title;
        this.body = body;
        this.iconLarge = iconLarge;
        this.iconSmall = iconSmall;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.features = features;
        this.content = content;
    }

    public MDMData(Map<String, String> data) {
        fromMap(data);
    }

    public MDMData(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // id, dateTime, campaign, pushset, title, body, iconSmall and content are required.
            // The first one missing throws, is logged, and leaves every field after it unset.
            id = json.getString("id");
            dateTime = format.parse(json.getString("dateTime"));
            campaign = json.getString("campaign");
            pushset = json.getString("pushset");
            title = json.getString("title");
            body = json.getString("body");

            if (json.has("iconLarge"))
                iconLarge = json.getString("iconLarge");

            // A value other than "app" maps to DEFAULT through IconSmall.fromString.
            iconSmall = IconSmall.fromString(json.getString("iconSmall"));

            if (json.has("dateStart"))
                dateStart = format.parse(json.getString("dateStart"));

            if (json.has("dateEnd"))
                dateEnd = format.parse(json.getString("dateEnd"));

            if (json.has("features")) {
                JSONArray array = json.getJSONArray("features");
                List<String> list = new ArrayList<>();

                for (int index=0; index<array.length(); index++)
                    list.add(array.getString(index));

                features = list.toArray(new String[0]);
            }

            // Content is read last, so an earlier failure leaves it null.
            content = new MDMContent(json.getJSONObject("content"));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public void fromMap(Map<String, String> data) {
        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            // Unlike fromJson, the id and timestamp are generated here instead of read.
            id = UUID.randomUUID().toString();
            dateTime = new Date();
            campaign = data.get("campaign");
            pushset = data.get("pushset");
            title = data.get("title");
            body = data.get("body");
            // Map.get returns null for an absent key, so missing text fields become null here
            // rather than throwing; a missing iconSmall becomes DEFAULT.
            iconLarge = data.get("iconLarge");
            iconSmall = IconSmall.fromString(data.get("iconSmall"));

            if (data.containsKey("dateStart"))
                dateStart = format.parse(data.get("dateStart"));

            if (data.containsKey("dateEnd"))
                dateEnd = format.parse(data.get("dateEnd"));

            if (data.containsKey("features")) {
                // The features value is a JSON array held as text, for example ["push","inbox"],
                // which becomes a two-element string array.
                JSONArray array = new JSONArray(data.get("features"));
                List<String> list = new ArrayList<>();

                for (int index=0; index<array.length(); index++)
                    list.add(array.getString(index));

                features = list.toArray(new String[0]);
            }

            content = new MDMContent(new JSONObject(data.get("content")));
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public String getBody() {
        return body;
    }

    public String getCampaign() {
        return campaign;
    }

    public MDMContent getContent() {
        return content;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String[] getFeatures() {
        return features;
    }

    public String getIconLarge() {
        return iconLarge;
    }

    public IconSmall getIconSmall() {
        return iconSmall;
    }

    public String getId() {
        return id;
    }

    public String getPushset() {
        return pushset;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The match ignores case: stored features and the enum value are both lowercased, so "INBOX"
     * in features matches Feature.INBOX. A null features array means no feature matches.
     */
    public Boolean hasFeature(Feature feature) {
        List<String> list = new ArrayList<>();
        if (features != null) {
            for (String item : features)
                list.add(item.toLowerCase());
            return list.contains(feature.toString().toLowerCase());
        }
        return false;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            SimpleDateFormat format = JsonDateFormats.createDateFormat();

            json.put("id", id);
            // dateTime, iconSmall and content are expected to be set. If one is null, the
            // exception is logged and the keys after it are left out.
            json.put("dateTime", format.format(dateTime));
            json.put("campaign", campaign);
            json.put("pushset", pushset);
            json.put("title", title);
            json.put("body", body);
            // JSONObject.put with a null value removes the key, so a null iconLarge is simply
            // absent from the output.
            json.put("iconLarge", iconLarge);
            json.put("iconSmall", iconSmall.toString());

            if (dateStart != null)
                json.put("dateStart", format.format(dateStart));

            if (dateEnd != null)
                json.put("dateEnd", format.format(dateEnd));

            JSONArray array = new JSONArray();
            if (features != null) {
                for (String item : features)
                    array.put(item);

                json.put("features", array);
            }

            json.put("content", content.toJson());
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }

    public enum Feature {
        PUSH("push"),
        INBOX("inbox"),
        INAPP("inapp");

        private String value;

        Feature(String value) {
            this.value = value.toLowerCase();
        }

        /**
         * Matching is case-sensitive on the lowercase names; null or any other string yields PUSH.
         */
        public static Feature fromString(String string) {
            if (string != null) {
                switch (string) {
                    case "inbox":
                        return INBOX;
                    case "inapp":
                        return INAPP;
                }
            }
            return PUSH;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public enum IconSmall {
        DEFAULT("default"),
        APP("app");

        private String value;

        IconSmall(String value) {
            this.value = value.toLowerCase();
        }

        /**
         * Only the exact string "app" yields APP; anything else, including null, yields DEFAULT.
         */
        public static IconSmall fromString(String string) {
            if (string != null) {
                switch (string) {
                    case "app":
                        return APP;
                }
            }
            return DEFAULT;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
