/*
 * One visit record: a location, optional start and end times, and a bounded list of behaviors
 * sampled during the visit. addBehavior merges a new behavior into the array, sorts by date and
 * trims to a count read from MDMConfig. fromJson and toJson carry the whole visit through nested
 * MDMLocation and MDMBehavior JSON.
 */
package br.com.quadevo.mdm.libs.android.welvofen.models;

import android.content.Context;
import android.util.Log;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import mdm.core.MDMConfig;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One visit at a location together with the behaviors seen there. The behaviors array is never
 * null.
 */
public class MDMGeo implements Serializable, JsonSerializable {
    private static final long serialVersionUID = -1685209956671503190L;
    private MDMBehavior[] behaviors = new MDMBehavior[0];
    private Date visitEnd;
    private Date visitStart;
    private MDMLocation location;

    public MDMGeo(MDMLocation location) {
        this.location = location;
        behaviors = new MDMBehavior[0];
    }

    // Keeps only the newest behaviors, up to the configured count, sorted by date.
    public void addBehavior(MDMBehavior behavior, Context context) {
        // A configured count of zero or less leaves the array as it is, so the new behavior is
        // dropped.
        int topBehaviorCount = MDMConfig.getTopBehaviorListWelvofen(context);
        if (topBehaviorCount > 0) {
            List<MDMBehavior> behaviors = new ArrayList<MDMBehavior>(Arrays.asList(this.behaviors));
            behaviors.add(behavior);
            // Sorted oldest first so the newest behaviors sit at the end. A behavior whose
            // dateTime is null makes this comparison throw.
            Collections.sort(behaviors, new Comparator<MDMBehavior>() {
                @Override
                public int compare(MDMBehavior o1, MDMBehavior o2) {
                    return o1.getDateTime().compareTo(o2.getDateTime());
                }
            });
            // With a limit of 3 and 4 behaviors after the add, the sublist starts at 4 - 3 = 1 and
            // keeps indexes 1 to 3, dropping the oldest. With only 2 behaviors it starts at 0 and
            // keeps both.
            List<MDMBehavior> newBehaviors = behaviors
                    .subList(behaviors.size() > topBehaviorCount ? behaviors.size() - topBehaviorCount : 0, behaviors.size());
            // The sublist is copied into a new array, so the stored behaviors do not depend on the
            // temporary list.
            this.behaviors = newBehaviors.toArray(new MDMBehavior[0]);
        }
    }

    /**
     * The location is required; if it is missing, the read stops and behaviors stays empty.
     */
    public void fromJson(JSONObject obj) {
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            if (obj.has("visitStart")) {
                this.visitStart = dateFormat
                        .parse(obj.getString("visitStart"));
            }
            if (obj.has("visitEnd")) {
                this.visitEnd = dateFormat
                        .parse(obj.getString("visitEnd"));
            }
            // visitStart and visitEnd are read before this line, so they keep their parsed values
            // even when location is missing.
            this.location = new MDMLocation(obj.getJSONObject("location"));
            if (obj.has("behaviors")) {
                JSONArray behaviors = obj.getJSONArray("behaviors");
                List<MDMBehavior> behaviorList = new ArrayList<MDMBehavior>();
                for (int i = 0; i < behaviors.length(); i++) {
                    JSONObject behavior = behaviors.getJSONObject(i);
                    behaviorList.add(new MDMBehavior(behavior));
                }
                this.behaviors = behaviorList.toArray(new MDMBehavior[0]);
            }
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
    }

    public MDMBehavior[] getBehaviors() {
        return behaviors;
    }

    public MDMLocation getLocation() {
        return location;
    }

    public Date getVisitEnd() {
        return visitEnd;
    }

    public Date getVisitStart() {
        return visitStart;
    }

    public void setBehaviors(MDMBehavior[] behaviors) {
        this.behaviors = behaviors;
    }

    public void setVisitEnd(Date visitEnd) {
        this.visitEnd = visitEnd;
    }

    public void setVisitStart(Date visitStart) {
        this.visitStart = visitStart;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            SimpleDateFormat dateFormat = JsonDateFormats.createDateFormat();
            if (visitStart != null) {
                obj.put("visitStart", dateFormat.format(visitStart));
            }
            if (visitEnd != null) {
                obj.put("visitEnd", dateFormat.format(visitEnd));
            }
            // A null location throws here, so the returned object holds at most the visit times.
            obj.put("location", location.toJson());
            JSONArray behaviorArray = new JSONArray();
            // The array is iterated directly, so a null array set through setBehaviors throws here
            // and the behaviors key is left out.
            for (MDMBehavior behavior : behaviors) {
                behaviorArray.put(behavior.toJson());
            }
            obj.put("behaviors", behaviorArray);
        } catch (Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }
        return obj;
    }

    public MDMGeo(JSONObject obj) {
        this.fromJson(obj);
    }
}
