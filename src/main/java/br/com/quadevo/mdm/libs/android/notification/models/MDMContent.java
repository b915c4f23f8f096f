/*
 * Holds the optional parts of a notification's rich content: a web view, a survey, a gallery list
 * and a highlight. It converts them to and from JSON. Each part is read only when its key is
 * present and written only when its field is non-null, so a missing part stays null in both
 * directions. Any error is logged and ends the conversion, and fields already set are kept.
 */
package br.com.quadevo.mdm.libs.android.notification.models;

import android.util.Log;

import mdm.core.DebugLogger;
import app.storage.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMContent implements Serializable, JsonSerializable {
    private static final long serialVersionUID = 0;

    private MDMWebView webView;
    private MDMSurvey survey;
    private MDMGallery[] gallery;
    private MDMHighlight highlight;

    public MDMContent(MDMWebView webView, MDMSurvey survey, MDMGallery[] gallery, MDMHighlight highlight) {
        this.webView = webView;
        this.survey = survey;
        this.gallery = gallery;
        this.highlight = highlight;
    }

    public MDMContent(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        try {
            // A key absent from the JSON leaves the matching field null.
            if (json.has("webView"))
                webView = new MDMWebView(json.getJSONObject("webView"));

            if (json.has("survey"))
                survey = new MDMSurvey(json.getJSONObject("survey"));

            if (json.has("gallery")) {
                // The array is rebuilt entry by entry, so an empty JSON array gives an empty
                // gallery rather than null.
                JSONArray array = json.getJSONArray("gallery");
                List<MDMGallery> list = new ArrayList<>();

                for (int index=0; index<array.length(); index++) {
                    JSONObject object = array.getJSONObject(index);
                    list.add(new MDMGallery(object));
                }

                gallery = list.toArray(new MDMGallery[0]);
            }

            if (json.has("highlight"))
                highlight = new MDMHighlight(json.getJSONObject("highlight"));
        }
        catch (Throwable e) {
            // Because Throwable is caught, a failure in one part skips the parts after it, and the
            // constructor still returns an object.
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }
    }

    public MDMGallery[] getGallery() {
        return gallery;
    }

    public MDMHighlight getHighlight() {
        return highlight;
    }

    public MDMSurvey getSurvey() {
        return survey;
    }

    public MDMWebView getWebView() {
        return webView;
    }

    /**
     * @see JsonSerializable#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            if (webView != null)
                json.put("webView", webView.toJson());

            if (survey != null)
                json.put("survey", survey.toJson());

            // The gallery key is written only when the field is set, so a null gallery round-trips
            // as an absent key.
            JSONArray array = new JSONArray();
            if (gallery != null) {
                for (MDMGallery item : gallery)
                    array.put(item.toJson());
                json.put("gallery", array);
            }

            if (highlight != null)
                json.put("highlight", highlight.toJson());
        }
        catch (Throwable e) {
            DebugLogger.logError(e, "mdm-notification", Log.INFO);
        }

        return json;
    }
}
