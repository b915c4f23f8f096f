/*
 * Sends the stored request queue when a broadcast arrives, skipping broadcasts that come in while
 * the static running flag is set. Each pass runs on a new thread and loads the user and the queue.
 * sendFromIndex then walks the items from the first, moving on only from each response's onFinish,
 * and stops at the first item that must wait. The callback rewrites the stored queue without the
 * sent items. It starts another pass if any were sent; otherwise it may schedule a later run
 * through JobScheduler or AlarmManager and clears the flag.
 */
package br.com.quadevo.mdm.libs.android.core.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMNewQueue;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueueData;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.core.services.QueueJobService;

import app.network.HttpClient;
import app.network.ResponseCallback;
import mdm.core.DebugLogger;
import mdm.core.MDMConfig;
import mdm.core.MdmQueueStore;
import mdm.core.MdmUserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class QueueReceiver extends BroadcastReceiver {

    /**
     * Receives the walked list, the items sent successfully, the time of the next run (or null),
     * and the last-try date to store in the rebuilt queue.
     */
    public interface QueueCallback{
        void onQueueProcessed(List<MDMQueueData> data, List<MDMQueueData> successData, Date scheduleDate, Date dateLastTry);
    }

    /**
     * Static so it is shared across receiver instances. It stays true through the follow-up passes
     * that processQueue starts itself.
     */
    private static Boolean running = false;

    /**
     * Set in onReceive; every helper gets its application context from this field, so nothing here
     * can run before a broadcast.
     */
    private Context appContext;

    private Context getAppContext(){
        return this.appContext.getApplicationContext();
    }

    // Checks only the Wi-Fi connection.
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager)  mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
            return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        return  false;
    }

    /**
     * Runs on a background thread. The flag is cleared when the pass ends without a successful
     * send, on a missing user or queue, or on an exception.
     */
    private void processQueue(){

        new Thread() {
            @Override
            public void run() {

                try{

                    // Without a stored user there are no endpoints to resolve URLs, so the pass
                    // ends here.
                    MDMUser mdmUser = MdmUserService.getUser(getAppContext());

                    if(mdmUser == null) {
                        running = false;
                        return;
                    }

                    final List<MDMQueueData> processedData = new ArrayList<MDMQueueData>();

                    MDMNewQueue mdmQueue = MdmQueueStore.getQueue(getAppContext());

                    if(mdmQueue == null || mdmQueue.getData().isEmpty()){
                        running = false;
                    }else{

                        boolean isWifi = isNetworkConnected(getAppContext());

                        // The queue's stored last-try date is passed unchanged to every item, so
                        // all items check the retry interval against that same attempt.
                        sendFromIndex(mdmQueue.getData(), processedData, 0, isWifi, null, null, mdmQueue.getDateLastTry(), new QueueCallback() {
                            @Override
                            public void onQueueProcessed(List<MDMQueueData> data, List<MDMQueueData> successData, Date scheduleDate, Date dateLastTry) {

                                // The queue is rebuilt from the store rather than from mdmQueue,
                                // so items queued during sending are kept, and addData re-sorts
                                // them by date.
                                MDMNewQueue queue = new MDMNewQueue();
                                queue.setDateLastTry(dateLastTry);

                                boolean hasAdded = false;

                                // Keep only the stored items that were not sent successfully
                                for(MDMQueueData item : MdmQueueStore.getQueue(getAppContext()).getData()){

                                    boolean exists = false;

                                    for(MDMQueueData processedItem : successData){
                                        // Items are matched by id, which is the payload hash, so a
                                        // stored duplicate of a sent payload is dropped too.
                                        if(processedItem.getId().equals(item.getId())){
                                            exists = true;
                                            hasAdded = true;
                                            break;
                                        }
                                    }

                                    if(!exists)
                                        queue.addData(item);

                                }

                                MdmQueueStore.setQueue(queue, getAppContext());

                                // When some stored item was removed as sent, the flag stays set
                                // and a new pass tries whatever remains.
                                if(hasAdded){
                                    processQueue();
                                }else{

                                    // scheduleDate is null only when no item failed and none was
                                    // postponed; in that case dateLastTry is also null, which
                                    // clears the stored last try.
                                    if(scheduleDate != null)
                                        scheduleRetry(scheduleDate);

                                    running = false;

                                }

                            }
                        });

                    }

                }catch (Exception e){
                    running = false;
                    DebugLogger.logError(e, "mdm-core", Log.INFO);
                }

            }
        }.start();

    }

    private void sendFromIndex(final List<MDMQueueData> data, final List<MDMQueueData> processedData, final int countIndex, final boolean isWifi,
                               final Date scheduleDate, final Date scheduleDateLastTry, Date dateLastTry, final QueueCallback callback){

        MDMQueueData item = data.get(countIndex);

        Calendar firstTry = Calendar.getInstance();
        firstTry.setTime(item.getDate());
        // Without Wi-Fi an item may only be sent once it is this many hours old. For example, an
        // item queued at 10:00 with 24 hours becomes sendable at 10:00 the next day.
        firstTry.add(Calendar.HOUR_OF_DAY, MDMConfig.getHoursBeforeSendQueueNonWifi(getAppContext()));

        boolean tryToSend = isWifi;

        if(!tryToSend && (firstTry.getTime().compareTo(new Date()) <= 0))
            tryToSend = true;

        Calendar lastTry = firstTry;

        // A sendable item still waits out the retry interval after the last recorded try. With a
        // try at 08:00 and 2 hours, nothing is sent before 10:00.
        if(tryToSend && dateLastTry != null){

            lastTry = Calendar.getInstance();
            lastTry.setTime(dateLastTry);

            lastTry.add(Calendar.HOUR_OF_DAY, MDMConfig.getHoursBeforeRetryQueue(getAppContext()));

            // Too soon since the last try: postpone until the retry time
            if(lastTry.getTime().compareTo(new Date()) > 0)
                tryToSend = false;
            else
                lastTry = firstTry;

        }

        if(tryToSend){

            String url = MdmUserService.getUser(appContext).getEndpoints().getUrlByAlias(item.getUrlAlias(), appContext);

            String json = item.getJson();
            HttpClient.HttpMethod method = HttpClient.HttpMethod.fromName(item.getMethod());

            final Calendar scheduleCalendar = lastTry;
            final StringBuilder responseCodes = new StringBuilder("");

            HttpClient.send(getAppContext(), json, url, method, new ResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    processedData.add(item);
                }

                @Override
                public void onError(int errorCode) {
                    responseCodes.append(errorCode);
                }

                @Override
                public void onFinish() {

                    Date finalSchedule = scheduleDate;
                    Date finalLastTry = scheduleDateLastTry;

                    // Only the first failure in a pass fixes the schedule. The schedule becomes
                    // lastTry, which here is always the item's first-try time, and the last-try
                    // date becomes now; later failures keep both values.
                    if(responseCodes.length() > 0 && scheduleDate == null){
                        finalSchedule = scheduleCalendar.getTime();
                        finalLastTry = new Date();
                    }

                    // The last index ends the walk. Otherwise the next item is sent only after
                    // this response finishes, so requests go out one at a time, in order.
                    if(data.size() == (countIndex + 1)){
                        callback.onQueueProcessed(data, processedData, finalSchedule, finalLastTry);
                    }else{
                        sendFromIndex(data, processedData, (countIndex + 1), isWifi, finalSchedule, finalLastTry, dateLastTry, callback);
                    }

                }
            });

        }else{

            // A postponed item ends the walk, so later items are not looked at in this pass.
            Date finalSchedule = scheduleDate;
            Date finalLastTry = scheduleDateLastTry;

            // Postponing is not a try, so the date of the last try stays as it was.
            if(scheduleDate == null){
                // lastTry is the retry time when the wait came from the retry interval. It is the
                // item's first-try time when the item was too young to send without Wi-Fi.
                finalSchedule = lastTry.getTime();
                finalLastTry = dateLastTry;
            }

            callback.onQueueProcessed(data, processedData, finalSchedule, finalLastTry);

        }

    }

    private void scheduleRetry(Date date){

        try{

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Intent intent = new Intent(getAppContext(), QueueReceiver.class);

            // The request code is the schedule time cut down to an int, so different times get
            // separate pending intents. FLAG_UPDATE_CURRENT refreshes an intent already made for
            // the same time.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getAppContext(), (int) calendar.getTimeInMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ComponentName serviceName = new ComponentName(appContext, QueueJobService.class);
                // The delay is measured from now. Setting both the latency and the deadline to it
                // makes the job due at that moment rather than within a window.
                long timeUntilLaunch = calendar.getTimeInMillis() - new Date().getTime();

                // Fixed job id, so a new schedule replaces the pending one.
                JobInfo.Builder myJobInfo = new JobInfo.Builder(QueueJobService.JOB_ID, serviceName);
                myJobInfo.setMinimumLatency(timeUntilLaunch);
                myJobInfo.setOverrideDeadline(timeUntilLaunch);

                JobScheduler jobScheduler =  (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(myJobInfo.build());

            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Before Lollipop an alarm broadcasts to this receiver instead, using setExact
                // where it exists.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        }catch (Exception e){
            DebugLogger.logError(e, "mdm-core", Log.INFO);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.appContext = context;

        // A broadcast that arrives during a pass is dropped, not queued.
        if(!running){
            running = true;
            processQueue();
        }

    }
}
