/*
 * Keeps the app's pending in-app survey items as one JSON array in a file that FileStore keys by
 * MDMInAppItem[].class. It also sends survey answers to the user's notification endpoints and puts
 * a survey dialog on the foreground activity. Every store change loads the whole array through
 * loadItems, builds a new array and writes it back in full. Each report method builds a payload
 * and posts it from a fresh thread. showItem does nothing until trackForeground has registered a
 * ForegroundTracker with the Application.
 */
package app.notification;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMInAppItem;

import app.network.HttpClient;
import app.network.ResponseCallback;
import app.storage.FileStore;
import mdm.core.DebugLogger;
import mdm.core.ForegroundTracker;
import mdm.core.JsonDateFormats;
import mdm.core.MdmUserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InAppManager {

    /**
     * Builds the multiple-choice payload: campaign, pushset, the formatted dateTime and an itemIds
     * array holding the answers in the order given, so {"a","b"} becomes ["a","b"] and an empty
     * answers array gives []. Any failure, such as a JSON or endpoint lookup error, is logged at
     * INFO and not rethrown.
     */
    private static void reportMultipleItems(MDMData data, String[] answers, Context context) {
        final JSONObject json = new JSONObject();

        try {
            // Each call gets its own formatter, because SimpleDateFormat is not thread-safe and
            // reports run on separate threads.
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", data.getCampaign());
            json.put("pushset", data.getPushset());
            json.put("dateTime", sdf.format(data.getDateTime()));

            final JSONArray jsonArray = new JSONArray();

            for (String answerItem : answers) {
                jsonArray.put(answerItem);
            }

            json.put("itemIds", jsonArray);

            final MDMUser user = MdmUserService.getUser(context);

            // With no stored user there is no endpoint set, so the answer is dropped without any
            // log entry.
            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INAPP_MULTIPLE, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inapp", Log.INFO);
        }
    }

    /**
     * Sends the same payload as the multiple report, but with one itemId string instead of the
     * itemIds array, to the single-answer endpoint.
     */
    private static void reportSingleItem(MDMData data, String answer, Context context) {
        final JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", data.getCampaign());
            json.put("pushset", data.getPushset());
            json.put("dateTime", sdf.format(data.getDateTime()));
            json.put("itemId", answer);

            final MDMUser user = MdmUserService.getUser(context);

            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INAPP_SINGLE, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inapp", Log.INFO);
        }
    }

    /**
     * Carries the free-text answer under text, as typed and empty string included, to the text
     * endpoint.
     */
    private static void reportTextItem(MDMData data, String answer, Context context) {
        final JSONObject json = new JSONObject();

        try {
            final SimpleDateFormat sdf = JsonDateFormats.createDateFormat();

            json.put("campaign", data.getCampaign());
            json.put("pushset", data.getPushset());
            json.put("dateTime", sdf.format(data.getDateTime()));
            json.put("text", answer);

            final MDMUser user = MdmUserService.getUser(context);

            if (user != null) {
                String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.NOTIFICATION_INAPP_TEXT, context);

                postReport(json.toString(), url, context);
            }
        } catch (Throwable e) {
            DebugLogger.logError(e, "mdm-inapp", Log.INFO);
        }
    }

    /**
     * Hands the body to HttpClient as a POST. The callbacks are empty, so the server's reply and
     * status code are ignored. Only an exception thrown by send itself is logged.
     */
    private static void postReport(final String json, final String url, final Context context) {
        try {
            HttpClient.send(context, json, url, HttpClient.HttpMethod.POST, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(int statusCode) {
                }
            });
        } catch (Throwable e) {
            DebugLogger.logError(new Throwable("Could not save push report in queue.", e), "mdm-inapp", Log.INFO);
        }
    }

    /**
     * Prepends the new item, so stored [A, B] plus C is written as [C, A, B]. No id check is made:
     * saving an id already stored leaves two entries, and findItemById then returns the newer one.
     */
    public static void saveItem(MDMInAppItem item, Context context) {
        final MDMInAppItem[] items = loadItems(context);

        final JSONArray jsonArray = new JSONArray();
        jsonArray.put(item.toJson());

        for (MDMInAppItem i : items) {
            jsonArray.put(i.toJson());
        }

        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInAppItem[].class);
    }

    /**
     * Does a linear search over a fresh load and returns the first entry whose data id equals id,
     * or null when none matches.
     */
    public static MDMInAppItem findItemById(String id, Context context) {
        final MDMInAppItem[] items = InAppManager.loadItems(context);

        for (MDMInAppItem i : items) {
            if (i.getData().getId().equals(id)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Stored text that is not a JSON array counts as empty. An entry that fails to build is logged
     * and skipped, so [good, bad, good] loads as two items.
     */
    public static MDMInAppItem[] loadItems(Context context) {
        final String json = FileStore.readJsonFile(context.getApplicationContext(), MDMInAppItem[].class);

        JSONArray jsonArray;

        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            jsonArray = new JSONArray();
        }

        final List<MDMInAppItem> items = new ArrayList<>();

        final int count = jsonArray.length();

        for (int index = 0; index < count; index++) {
            try {
                final JSONObject itemJson = jsonArray.getJSONObject(index);
                final MDMInAppItem item = new MDMInAppItem(itemJson);
                items.add(item);
            } catch (Throwable e) {
                DebugLogger.logError(e, "mdm-inapp", Log.INFO);
            }
        }

        return items.toArray(new MDMInAppItem[0]);
    }

    public static void reportMultipleInBackground(final MDMData data, final String[] answers, final Context context) {
        // Each call starts a new thread and returns at once, so reports run with no order between
        // them.
        new Thread() {
            @Override
            public void run() {
                try {
                    reportMultipleItems(data, answers, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process multiple.", e), "mdm-inapp", Log.INFO);
                }
            }
        }.start();
    }

    public static void reportSingleInBackground(final MDMData data, final String answerId, final Context context) {
        // Runs on its own thread, like the multiple report.
        new Thread() {
            @Override
            public void run() {
                try {
                    reportSingleItem(data, answerId, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process single.", e), "mdm-inapp", Log.INFO);
                }
            }
        }.start();
    }

    public static void reportTextInBackground(final MDMData data, final String answer, final Context context) {
        // Runs on its own thread, like the multiple report.
        new Thread() {
            @Override
            public void run() {
                try {
                    reportTextItem(data, answer, context);
                } catch (Throwable e) {
                    DebugLogger.logError(new Throwable("Could not process text.", e), "mdm-inapp", Log.INFO);
                }
            }
        }.start();
    }

    /**
     * Drops every entry whose data id matches the given item's, duplicates included. An unknown id
     * rewrites the file unchanged.
     */
    public static void removeItem(MDMInAppItem item, Context context) {
        final MDMInAppItem[] items = InAppManager.loadItems(context);
        final JSONArray jsonArray = new JSONArray();

        for (MDMInAppItem i : items) {
            if (!i.getData().getId().equals(item.getData().getId())) {
                jsonArray.put(i.toJson());
            }
        }
        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInAppItem[].class);
    }

    /**
     * Replaces each entry with a matching id at its position. When nothing matches, the item is
     * not added and the file is rewritten as it was.
     */
    public static void updateItem(MDMInAppItem item, Context context) {
        final MDMInAppItem[] items = InAppManager.loadItems(context);
        final JSONArray jsonArray = new JSONArray();

        for (MDMInAppItem i : items) {
            if (!i.getData().getId().equals(item.getData().getId())) {
                jsonArray.put(i.toJson());
            } else {
                jsonArray.put(item.toJson());
            }
        }
        FileStore.writeJsonFile(context.getApplicationContext(), jsonArray.toString(), MDMInAppItem[].class);
    }

    /**
     * Set by trackForeground; until then showItem does nothing.
     */
    private static ForegroundTracker foregroundTracker;

    /**
     * Follows the app's activities, so that an item can be shown on the one in the foreground.
     */
    public static void trackForeground(Application application) {
        foregroundTracker = new ForegroundTracker(null);
        // The tracker is registered for both activity lifecycle and component callbacks.
        application.registerActivityLifecycleCallbacks(foregroundTracker);
        application.registerComponentCallbacks(foregroundTracker);
    }

    // Shows the survey only while an activity of the app is in the foreground.
    public static void showItem(MDMInAppItem item) {
        if (foregroundTracker != null && foregroundTracker.isForeground()) {
            showOnActivity(item, foregroundTracker.getCurrentActivity());
        }
    }

    public static void showOnActivity(MDMInAppItem item, Activity activity) {
        // Posts a SurveyDialogTask to the activity's UI thread; called from the UI thread,
        // runOnUiThread runs it at once. activity must not be null.
        activity.runOnUiThread(new SurveyDialogTask(item, activity));
    }

}
