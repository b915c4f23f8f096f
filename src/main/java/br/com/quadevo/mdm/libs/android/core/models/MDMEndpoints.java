/*
 * Resolves server URLs by alias from an endpoint configuration that Gson maps onto nested groups
 * of optional encrypted strings. Every group getter returns a fresh empty group when the
 * configuration lacks that group. Every URL getter returns a built-in default when its field is
 * null, and otherwise decrypts the stored text with RsaDecryptor using the given Context.
 * getUrlByAlias ties the alias constants to those getters, so callers can request any endpoint by
 * one string key without touching the groups.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.content.Context;

import app.crypto.RsaDecryptor;

import com.google.gson.annotations.SerializedName;

public class MDMEndpoints {
    
    /**
     * Alias keys for getUrlByAlias; each selects exactly one URL getter in its switch, which
     * compares by string value, so pass these constants rather than retyping their text.
     */
    public static final String APP_INITIALIZE = "appInitialize";
    public static final String APP_INSTALLED = "appInstalled";
    public static final String APP_OPT_IN = "appOptIn";
    public static final String CONFIG = "config";
    public static final String DEVICE_INITIALIZE = "deviceInitialize";
    public static final String DEVICE_BEHAVIOR = "deviceBehavior";
    public static final String DATA_BEHAVIOR = "dataBehavior";
    public static final String GEO_INITIALIZE = "geoInitialize";
    /**
     * The value here does not follow the pattern of the constant's name, so any code that matches
     * aliases by text must use this value as written.
     */
    public static final String GEO_BEHAVIOR = "welvoFen";
    public static final String GEO_LIVE = "geoLive";
    public static final String GEO_OPT_IN = "geoOptIn";
    public static final String GRAYLOG_GELF = "graylogGelf";
    public static final String NOTIFICATION_TOKEN = "notificationToken";
    public static final String NOTIFICATION_DELIVER = "notificationDeliver";
    public static final String NOTIFICATION_INAPP_SINGLE = "notificationInAppSingle";
    public static final String NOTIFICATION_INAPP_MULTIPLE = "notificationInAppMultiple";
    public static final String NOTIFICATION_INAPP_TEXT = "notificationInAppText";
    public static final String NOTIFICATION_INTERACTION = "notificationInteraction";
    public static final String NOTIFICATION_INBOX_DELETE = "notificationInboxDelete";
    public static final String NOTIFICATION_INBOX_SHARE = "notificationInboxShare";
    public static final String NOTIFICATION_INBOX_STATUS = "notificationInboxStatus";
    public static final String NOTIFICATION_OPEN = "notificationOpen";
    public static final String NOTIFICATION_OPT_IN = "notificationOptIn";
    /**
     * Declared last but handled first in the switch; case order there has no effect because every
     * case ends with break.
     */
    public static final String AD_CLUSTERS = "adClusters";

    @SerializedName("ad")
    private Ad ad = null;
    @SerializedName("app")
    private App app = null;
    @SerializedName("config")
    private Config config = null;
    @SerializedName("device")
    private Device device = null;
    @SerializedName("data")
    private Data data = null;
    @SerializedName("geo")
    private Geo geo = null;
    @SerializedName("graylog")
    private Graylog graylog = null;
    @SerializedName("notification")
    private Notification notification = null;

    /**
     * Get Ad
     * 
     * @return Value
     */
    public Ad getAd() {
        // The groups are non-static inner classes, so this getter can create one with new, bound
        // to this instance. The empty group is built anew on each call and never stored, so the
        // field stays null.
        return (ad == null ? new Ad() : ad);
    }

    /**
     * Get App
     * 
     * @return Value
     */
    public App getApp() {
        // A fresh App has all three URL fields null, so each of its getters then yields its own
        // default.
        return (app == null ? new App() : app);
    }

    /**
     * Get Config
     * 
     * @return Value
     */
    public Config getConfig() {
        // Group and field share the key "config", so the configuration nests the encrypted value
        // as config.config.
        return (config == null ? new Config() : config);
    }

    /**
     * Get Data
     * 
     * @return Value
     */
    public Data getData() {
        // Data has a single behavior field, reached through DATA_BEHAVIOR.
        return (data == null ? new Data() : data);
    }

    /**
     * Get Device
     * 
     * @return Value
     */
    public Device getDevice() {
        // Device serves DEVICE_INITIALIZE and DEVICE_BEHAVIOR; both fall back independently when
        // only one is configured.
        return (device == null ? new Device() : device);
    }

    /**
     * Get Geo
     * 
     * @return Value
     */
    public Geo getGeo() {
        // Geo serves four aliases, including GEO_BEHAVIOR despite that constant's differing text.
        return (geo == null ? new Geo() : geo);
    }

    /**
     * Get Graylog
     * 
     * @return Value
     */
    public Graylog getGraylog() {
        // Graylog has a single gelf field, reached through GRAYLOG_GELF.
        return (graylog == null ? new Graylog() : graylog);
    }

    /**
     * Get Notification
     * 
     * @return Value
     */
    public Notification getNotification() {
        // Notification serves eleven aliases, the most of any group, each through its own getter
        // below.
        return (notification == null ? new Notification() : notification);
    }

    /**
     * URL by Alias
     * 
     * @param context Context
     * @param alias Alias
     * @return URL
     */
    public String getUrlByAlias(String alias, Context context) {
        // Stays empty when no case matches, so an unrecognized alias yields an empty string rather
        // than null or an exception.
        String url = "";

        // Switching on a String calls alias.hashCode, so a null alias throws NullPointerException
        // instead of reaching default.
        switch (alias) {
        case AD_CLUSTERS:
            // Example: "adClusters" leads to getAd, which returns the parsed group or a new one.
            // getClusters then returns either the default or the decrypted clusters text.
            url = getAd().getClusters(context);
            break;
        case APP_INITIALIZE:
            url = getApp().getInitialize(context);
            break;
        case APP_INSTALLED:
            url = getApp().getInstalled(context);
            break;
        case APP_OPT_IN:
            url = getApp().getOptIn(context);
            break;
        case CONFIG:
            // The group getter and the URL getter are both named getConfig but belong to different
            // classes; this call goes through Config's.
            url = getConfig().getConfig(context);
            break;
        case DEVICE_INITIALIZE:
            url = getDevice().getInitialize(context);
            break;
        case DEVICE_BEHAVIOR:
            url = getDevice().getBehavior(context);
            break;
        case DATA_BEHAVIOR:
            url = getData().getBehavior(context);
            break;
        case GEO_INITIALIZE:
            url = getGeo().getInitialize(context);
            break;
        case GEO_BEHAVIOR:
            url = getGeo().getBehavior(context);
            break;
        case GEO_LIVE:
            url = getGeo().getLive(context);
            break;
        case GEO_OPT_IN:
            url = getGeo().getOptIn(context);
            break;
        case GRAYLOG_GELF:
            url = getGraylog().getGelf(context);
            break;
        case NOTIFICATION_DELIVER:
            url = getNotification().getDeliver(context);
            break;
        case NOTIFICATION_INAPP_MULTIPLE:
            url = getNotification().getInAppMultiple(context);
            break;
        case NOTIFICATION_INAPP_SINGLE:
            url = getNotification().getInAppSingle(context);
            break;
        case NOTIFICATION_INAPP_TEXT:
            url = getNotification().getInAppText(context);
            break;            
        case NOTIFICATION_INBOX_DELETE:
            url = getNotification().getInBoxDelete(context);
            break;
        case NOTIFICATION_INBOX_SHARE:
            url = getNotification().getInBoxShare(context);
            break;
        case NOTIFICATION_INBOX_STATUS:
            url = getNotification().getInBoxStatus(context);
            break;
        case NOTIFICATION_INTERACTION:
            url = getNotification().getInteraction(context);
            break;
        case NOTIFICATION_OPEN:
            url = getNotification().getOpen(context);
            break;
        case NOTIFICATION_OPT_IN:
            url = getNotification().getOptIn(context);
            break;
        case NOTIFICATION_TOKEN:
            url = getNotification().getToken(context);
            break;
        // Aliases with no case, including any value not among the constants above, leave url as
        // the empty string.
        default:
            break;
        }

        return url;
    }

    /**
     * Ad
     *
     */
    public class Ad {

        /**
         * Encrypted text from the configuration; null selects the built-in default in getClusters.
         */
        @SerializedName("clusters")
        private String clusters = null;

        /**
         * Get Clusters
         * 
         * @param context Context
         * @return Value
         */
        public String getClusters(Context context) {
            // The context is used only on the decrypt branch, so a null field never reaches
            // RsaDecryptor. Decrypted text is not cached, so each call decrypts again.
            return (clusters == null ? "https://ad.mdm-platform.example/clusters"
                            : RsaDecryptor.decrypt(context, clusters));
        }
    }

    /**
     * App
     *
     */
    public class App {

        /**
         * Each of the three app fields may be absent on its own, and only the absent ones fall
         * back to their defaults.
         */
        @SerializedName("initialize")
        private String initialize = null;
        @SerializedName("installed")
        private String installed = null;
        @SerializedName("optIn")
        private String optIn = null;

        /**
         * Get Initialize
         * 
         * @param context Context
         * @return Value
         */
        public String getInitialize(Context context) {
            // Reached through APP_INITIALIZE; the stored text, when present, must be something
            // RsaDecryptor can decrypt with this context.
            return (initialize == null ? "https://app.mdm-platform.example/init" : RsaDecryptor
                            .decrypt(context, initialize));
        }

        /**
         * Get Installed
         * 
         * @param context Context
         * @return Value
         */
        public String getInstalled(Context context) {
            // Same rule as getInitialize, keyed by "installed" and the APP_INSTALLED alias.
            return (installed == null ? "https://app.mdm-platform.example/installed" : RsaDecryptor
                            .decrypt(context, installed));
        }

        /**
         * Get Opt In
         * 
         * @param context Context
         * @return Value
         */
        public String getOptIn(Context context) {
            // Distinct from Geo and Notification getOptIn, which read their own optIn fields from
            // other groups despite sharing the key name.
            return (optIn == null ? "https://app.mdm-platform.example/optin" : RsaDecryptor.decrypt(context,
                            optIn));
        }
    }

    /**
     * Config
     *
     */
    public class Config {

        /**
         * Only non-null after Gson finds "config" inside the outer "config" group.
         */
        @SerializedName("config")
        private String config = null;

        /**
         * Get Config
         * 
         * @param context Context
         * @return Value
         */
        public String getConfig(Context context) {
            // Used for the CONFIG alias; the default is returned without touching the context.
            return (config == null ? "https://config.mdm-platform.example/" : RsaDecryptor.decrypt(context,
                            config));
        }

    }

    /**
     * Data
     *
     */
    public class Data {

        /**
         * Filled from "behavior" inside the "data" group, separate from the Device group's field
         * of the same key.
         */
        @SerializedName("behavior")
        private String behavior = null;

        /**
         * Get Behavior
         * 
         * @param context Context
         * @return Value
         */
        public String getBehavior(Context context) {
            // Serves DATA_BEHAVIOR; a configured value is decrypted on every lookup.
            return (behavior == null ? "https://data.mdm-platform.example/behavior"
                            : RsaDecryptor.decrypt(context, behavior));
        }

    }

    /**
     * Device
     *
     */
    public class Device {

        /**
         * Device's two fields share key names with Geo's, but each group reads only its own JSON
         * object.
         */
        @SerializedName("initialize")
        private String initialize = null;
        @SerializedName("behavior")
        private String behavior = null;

        /**
         * Get Behavior
         * 
         * @param context Context
         * @return Value
         */
        public String getBehavior(Context context) {
            // Serves DEVICE_BEHAVIOR; the context matters only when a behavior value was
            // configured.
            return (behavior == null ? "https://device.mdm-platform.example/behavior" : RsaDecryptor
                            .decrypt(context, behavior));
        }

        /**
         * Get Initialize
         * 
         * @param context Context
         * @return Value
         */
        public String getInitialize(Context context) {
            // Serves DEVICE_INITIALIZE, falling back independently of getBehavior.
            return (initialize == null ? "https://device.mdm-platform.example/init" : RsaDecryptor
                            .decrypt(context, initialize));
        }

    }

    /**
     * Geo
     *
     */
    public class Geo {

        /**
         * Geo carries four independent fields; any subset may be configured, and the rest keep
         * their defaults.
         */
        @SerializedName("initialize")
        private String initialize = null;
        @SerializedName("behavior")
        private String behavior = null;
        @SerializedName("live")
        private String live = null;
        @SerializedName("optIn")
        private String optIn = null;

        /**
         * Get Behavior
         * 
         * @param context Context
         * @return Value
         */
        public String getBehavior(Context context) {
            // Resolved for the GEO_BEHAVIOR alias.
            return (behavior == null ? "https://geo.mdm-platform.example/behavior" : RsaDecryptor.decrypt(
                            context, behavior));
        }

        /**
         * Get Initialize
         * 
         * @param context Context
         * @return Value
         */
        public String getInitialize(Context context) {
            // Resolved for GEO_INITIALIZE; decrypts only when initialize was configured.
            return (initialize == null ? "https://geo.mdm-platform.example/init" : RsaDecryptor.decrypt(
                            context, initialize));
        }

        /**
         * Get Live
         * 
         * @param context Context
         * @return Value
         */
        public String getLive(Context context) {
            // Resolved for GEO_LIVE; same null-to-default rule as its neighbours.
            return (live == null ? "https://geo.mdm-platform.example/live" : RsaDecryptor.decrypt(context,
                            live));
        }

        /**
         * Get Opt In
         * 
         * @param context Context
         * @return Value
         */
        public String getOptIn(Context context) {
            // Resolved for GEO_OPT_IN; unrelated to App and Notification optIn values.
            return (optIn == null ? "https://geo.mdm-platform.example/optin" : RsaDecryptor.decrypt(
                            context, optIn));
        }

    }

    /**
     * Graylog
     *
     */
    public class Graylog {

        /**
         * Filled from "gelf" inside the "graylog" group.
         */
        @SerializedName("gelf")
        private String gelf = null;

        /**
         * Get Gelf
         * 
         * @param context Context
         * @return Value
         */
        public String getGelf(Context context) {
            // Serves GRAYLOG_GELF; a null context is fine on the default branch, since it is never
            // used there.
            return (gelf == null ? "https://graylog.mdm-platform.example/gelf" : RsaDecryptor.decrypt(
                            context, gelf));
        }

    }

    /**
     * Notification
     *
     */
    public class Notification {

        /**
         * Eleven fields, each read from its own key in the "notification" group and each served by
         * exactly one getter and alias below.
         */
        @SerializedName("token")
        private String token = null;
        @SerializedName("deliver")
        private String deliver = null;
        @SerializedName("open")
        private String open = null;
        @SerializedName("interaction")
        private String interaction = null;
        @SerializedName("inBoxStatus")
        private String inBoxStatus = null;
        @SerializedName("inBoxShare")
        private String inBoxShare = null;
        @SerializedName("inBoxDelete")
        private String inBoxDelete = null;
        @SerializedName("inAppSingle")
        private String inAppSingle = null;
        @SerializedName("inAppMultiple")
        private String inAppMultiple = null;
        @SerializedName("inAppText")
        private String inAppText = null;
        @SerializedName("optIn")
        private String optIn = null;

        /**
         * Get Deliver
         * 
         * @param context Context
         * @return Value
         */
        public String getDeliver(Context context) {
            // Each notification getter chooses its own default, and these defaults are not all on
            // the same host, so configuring one field does not move the others.
            return (deliver == null ? "https://report.mdm-platform.example/deliver" : RsaDecryptor.decrypt(
                            context, deliver));
        }

        /**
         * Get In App Multiple
         * 
         * @param context Context
         * @return Value
         */
        public String getInAppMultiple(Context context) {
            // Serves NOTIFICATION_INAPP_MULTIPLE.
            return (inAppMultiple == null ? "https://report.mdm-platform.example/inapp/multiple"
                            : RsaDecryptor.decrypt(context, inAppMultiple));
        }

        /**
         * Get In App Single
         * 
         * @param context Context
         * @return Value
         */
        public String getInAppSingle(Context context) {
            // Serves NOTIFICATION_INAPP_SINGLE.
            return (inAppSingle == null ? "https://report.mdm-platform.example/inapp/single"
                            : RsaDecryptor.decrypt(context, inAppSingle));
        }

        /**
         * Get In App Text
         * 
         * @param context Context
         * @return Value
         */
        public String getInAppText(Context context) {
            // Serves NOTIFICATION_INAPP_TEXT.
            return (inAppText == null ? "https://report.mdm-platform.example/inapp/text"
                            : RsaDecryptor.decrypt(context, inAppText));
        }

        /**
         * Get In Box Delete
         * 
         * @param context Context
         * @return Value
         */
        public String getInBoxDelete(Context context) {
            // Serves NOTIFICATION_INBOX_DELETE; the field key uses the capitalized "inBox"
            // spelling, which the configuration must match exactly.
            return (inBoxDelete == null ? "https://report.mdm-platform.example/inbox/delete"
                            : RsaDecryptor.decrypt(context, inBoxDelete));
        }

        /**
         * Get In Box Share
         * 
         * @param context Context
         * @return Value
         */
        public String getInBoxShare(Context context) {
            // Serves NOTIFICATION_INBOX_SHARE, with the same "inBox" key spelling.
            return (inBoxShare == null ? "https://report.mdm-platform.example/inbox/share"
                            : RsaDecryptor.decrypt(context, inBoxShare));
        }

        /**
         * Get In Box Status
         * 
         * @param context Context
         * @return Value
         */
        public String getInBoxStatus(Context context) {
            // Serves NOTIFICATION_INBOX_STATUS, with the same "inBox" key spelling.
            return (inBoxStatus == null ? "https://report.mdm-platform.example/inbox/status"
                            : RsaDecryptor.decrypt(context, inBoxStatus));
        }

        /**
         * Get Interaction
         * 
         * @param context Context
         * @return Value
         */
        public String getInteraction(Context context) {
            // Serves NOTIFICATION_INTERACTION.
            return (interaction == null ? "https://report.mdm-platform.example/interaction"
                            : RsaDecryptor.decrypt(context, interaction));
        }

        /**
         * Get Open
         * 
         * @param context Context
         * @return Value
         */
        public String getOpen(Context context) {
            // Serves NOTIFICATION_OPEN.
            return (open == null ? "https://report.mdm-platform.example/open" : RsaDecryptor.decrypt(
                            context, open));
        }

        /**
         * Get Opt In
         * 
         * @param context Context
         * @return Value
         */
        public String getOptIn(Context context) {
            // Serves NOTIFICATION_OPT_IN; its default host differs from the report endpoints
            // above.
            return (optIn == null ? "https://notification.mdm-platform.example/optin" : RsaDecryptor
                            .decrypt(context, optIn));
        }

        /**
         * Get Token
         * 
         * @param context Context
         * @return Value
         */
        public String getToken(Context context) {
            // Serves NOTIFICATION_TOKEN; like every getter here, it returns decrypted text when
            // configured and the default otherwise.
            return (token == null ? "https://notification.mdm-platform.example/token" : RsaDecryptor
                            .decrypt(context, token));
        }

    }

}
