/*
 * Keeps a persisted list of pending queue items and the time of the last send attempt, and
 * converts both to and from a JSON object. Items added through addData stay ordered by date,
 * oldest first. The list is created lazily, so getData never returns null. Both directions use the
 * same shared date format.
 */
package br.com.quadevo.mdm.libs.android.core.models;

import android.util.Log;

import app.storage.JsonSerializable;
import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDMNewQueue implements Serializable, JsonSerializable {

    private static final long serialVersionUID = 2729809258913735931L;

    /**
     * Stays null until getData first runs or fromJson finds a data key; toString prints it raw, so
     * it can show null.
     */
    private List<MDMQueueData> data;
    /**
     * Null means no attempt is recorded: toJson then writes no key, and fromJson resets the field
     * to null when the key is absent.
     */
    private Date dateLastTry = null;

    public void addData(MDMQueueData item){

        getData().add(item);

        // The whole list is re-sorted on every insert, so each item needs a non-null date. Items
        // with equal dates keep their insertion order because Collections.sort is stable.
        Collections.sort(getData(), new Comparator<MDMQueueData>() {
            @Override
            public int compare(MDMQueueData item1, MDMQueueData item2) {
                return item1.getDate().compareTo(item2.getDate());
            }
        });

    }

    public void fromJson(JSONObject jsonObj) {

        SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();

        try{

            // Without a data key the current list is kept. With one, the list is replaced by a new
            // one in stored order, and it is not re-sorted.
            if(jsonObj.has("data")){
                JSONArray dataArr = jsonObj.getJSONArray("data");
                List<MDMQueueData> dataList = new ArrayList<MDMQueueData>();
                for(int index = 0; index<dataArr.length(); index++){
                    JSONObject obj = dataArr.getJSONObject(index);
                    dataList.add(new MDMQueueData(obj));
                }
                this.data = dataList;
            }

            if(jsonObj.has("dateLastTry")){
                this.dateLastTry = mdmDateFormat.parse(jsonObj.getString("dateLastTry"));
            }else{
                this.dateLastTry = null;
            }

        }catch (Throwable e){
            // Whatever was assigned before a parse error stays. For example, a bad dateLastTry
            // leaves the new list in place alongside the old date.
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

    }

    public List<MDMQueueData> getData() {

        if(this.data == null)
            this.data = new ArrayList<MDMQueueData>();

        return data;
    }

    public Date getDateLastTry() {
        return dateLastTry;
    }

    public void setData(List<MDMQueueData> data) {
        this.data = data;
    }

    public void setDateLastTry(Date dateLastTry) {
        this.dateLastTry = dateLastTry;
    }

    @Override
    public JSONObject toJson() {

        SimpleDateFormat mdmDateFormat = JsonDateFormats.createDateFormat();
        JSONObject jsonObj = new JSONObject();

        try{

            JSONArray dataArr = new JSONArray();
            for(MDMQueueData item : getData())
                dataArr.put(item.toJson());
            jsonObj.put("data", dataArr);

            if(this.dateLastTry != null)
                jsonObj.put("dateLastTry", mdmDateFormat.format(this.dateLastTry));

        }catch (Throwable e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

        return jsonObj;
    }

    @Override
    public String toString() {
        return "MDMQueue{" +
                "data=" + data +
                '}';
    }

}
