/*
 * Holds a survey payload (title, body, up to three optional button labels, an answer type and
 * optional choices) and converts it to and from org.json objects. fromJson reads keys in a fixed
 * order and stops at the first exception, which it logs, so a payload that breaks partway leaves
 * every later field unset. Each element of the "options" array is handed to MDMSurveyOption for
 * parsing. toJson writes the same keys that fromJson reads, leaving out any button or options
 * value that is null.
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

public class MDMSurvey implements Serializable, JsonSerializable {

    private String title;
    private String body;
    private String buttonPositive;
    private String buttonNegative;
    private String buttonNeutral;
    private AnswerType answerType;

    private MDMSurveyOption[] surveyOptions;

    /**
     * Each constant stores its lowercase wire string; toString returns that string, and fromString
     * maps it back to the constant.
     */
    public enum AnswerType {
        SINGLE("single"),
        MULTIPLE("multiple"),
        TEXT("text");

        private String value;

        AnswerType(String value) {
            // Lowercasing keeps toString output matching the lowercase cases that fromString
            // compares against.
            this.value = value.toLowerCase();
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive, and null or any unknown string falls back to TEXT;
         * for example "multiple" gives MULTIPLE, but "Multiple" gives TEXT.
         */
        static public AnswerType fromString(String string) {
            if (string == null) {
                return TEXT;
            }
            AnswerType type;
            switch (string) {
                case "single":
                    type = SINGLE;
                    break;
                case "multiple":
                    type = MULTIPLE;
                    break;
                default:
                    type = TEXT;
                    break;
            }

            return type;
        }
    }


    public MDMSurvey(JSONObject jsonObject){
        fromJson(jsonObject);
    }

    /**
     * JSONObject.getString throws when a key is missing, and the catch swallows that, so the order
     * of reads matters: a missing "title" leaves every field null, while a missing "type" keeps
     * title, body and buttons but leaves answerType null and options unread.
     */
    public void fromJson(JSONObject jsonObject) {
        try
        {
            this.title = jsonObject.getString("title");
            this.body = jsonObject.getString("body");
            if (jsonObject.has("buttonPositive"))
                this.buttonPositive = jsonObject.getString("buttonPositive");
            if (jsonObject.has("buttonNegative"))
                this.buttonNegative = jsonObject.getString("buttonNegative");
            if (jsonObject.has("buttonNeutral"))
                this.buttonNeutral = jsonObject.getString("buttonNeutral");
            this.answerType = AnswerType.fromString(jsonObject.getString("type"));
            if (jsonObject.has("options")) {
                JSONArray jsonOptions = jsonObject.getJSONArray("options");
                List<MDMSurveyOption> list = new ArrayList<>();
                for (int i = 0; i < jsonOptions.length(); i++) {
                    JSONObject json = jsonOptions.getJSONObject(i);
                    list.add(new MDMSurveyOption(json));
                }

                // Sizing the target array as zero lets toArray allocate one of the exact length,
                // so an empty "options" array yields a zero-length array rather than null.
                this.surveyOptions =  list.toArray(new MDMSurveyOption[0]);
            }
        }
        catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }
    }

    public AnswerType getAnswerType() {
        return answerType;
    }

    public String getBody() {
        return body;
    }

    public String getButtonNegative() {
        return buttonNegative;
    }

    public String getButtonNeutral() {
        return buttonNeutral;
    }

    public String getButtonPositive() {
        return buttonPositive;
    }

    /**
     * Returns the stored array itself, which is null when the payload had no "options" key.
     */
    public MDMSurveyOption[] getSurveyOptions() {
        return surveyOptions;
    }

    public String getTitle() {
        return title;
    }


    /**
     * If answerType is null, the toString call throws and the exception is logged, so the result
     * holds only title, body and the buttons.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("body", body);
            if(buttonPositive!=null)
                json.put("buttonPositive", buttonPositive);
            if(buttonNegative!=null)
                json.put("buttonNegative", buttonNegative);
            if(buttonNeutral!=null)
                json.put("buttonNeutral", buttonNeutral);
            json.put("type", answerType.toString());
            JSONArray jsonArray = new JSONArray();
            if(surveyOptions!=null) {
                for (MDMSurveyOption option : surveyOptions) {
                    jsonArray.put(option.toJson());
                }
                json.put("options", jsonArray);
            }

        } catch (Throwable th){
            DebugLogger.logError(th, "mdm-notification", Log.INFO);
        }

        return json;
    }


    /**
     * Stores every argument as given, and the options array is kept by reference.
     */
    public MDMSurvey(String title,
                     String body,
                     String buttonPositive,
                     String buttonNegative,
                     String buttonNeutral,
                     AnswerType answerType,
                     MDMSurveyOption[] surveyOptions) {
        this.title = title;
        this.body = body;
        this.buttonPositive = buttonPositive;
        this.buttonNegative = buttonNegative;
        this.buttonNeutral = buttonNeutral;
        this.answerType = answerType;
        this.surveyOptions = surveyOptions;
    }
}
