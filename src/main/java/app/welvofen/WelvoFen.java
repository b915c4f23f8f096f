/*
 * Reconciles the device's location permissions with the location opt-in kept in the snapshot, and
 * posts the opt-in to the backend when it has not been sent with this SDK version. Once that
 * opt-in is recorded with permission, start posts it to an initialize endpoint at most once per
 * configured number of hours. The start work runs on a new thread. Starts that overlap join one
 * run whose end notifies every queued listener. Static flags mark a start or an opt-in post in
 * progress.
 */
package app.welvofen;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;
import br.com.quadevo.mdm.libs.android.welvofen.models.MDMSnapshot;
import br.com.quadevo.mdm.libs.android.welvofen.receivers.MDMSnapshotReceiver;

import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import mdm.core.MDMConfig;
import mdm.core.MdmUserService;
import mdm.core.StartCallback;

import app.network.HttpClient;
import app.network.ResponseCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class WelvoFen {

    /**
     * Listeners waiting for the current start run; a null listener is stored as well and skipped
     * when notified.
     */
    private static List<StartCallback> listeners = new CopyOnWriteArrayList<>();
    private static Boolean initializing = false;
    /**
     * Set while an opt-in POST is in flight, so a sync during that time sends nothing; cleared in
     * onFinish or when syncLocationOptIn throws.
     */
    private static Boolean optInSyncing = false;

    /**
     * Returns true only when the chosen opt-in grants permission and its SDK version already
     * equals 3.7.11. In every other case it returns false, first posting the opt-in when the
     * version differs and a user exists.
     */
    private static boolean syncLocationOptIn(final Context context, final boolean optIn, boolean backgroundGranted) {

        try {

            MDMSnapshot snapshot = MDMSnapshotReceiver.getSnapshot(context);
            if (snapshot == null) {
                snapshot = new MDMSnapshot();
            }

            MDMOptIn localKeptOptIn = snapshot.getLocationOptIn();
            final MDMOptIn finalOptIn;

            String level = "BACKGROUND";
            // A new opt-in is built when none is stored, the permission differs, or the stored
            // level disagrees with the background grant. For example, a stored BACKGROUND with
            // backgroundGranted false is rebuilt, while a stored ALL with unchanged permission is
            // kept.
            if (localKeptOptIn == null || snapshot.getLocationOptIn().getPermission() != optIn ||
                    (backgroundGranted && snapshot.getLocationOptIn().getLevel().equals("FOREGROUND")) ||
                    (!backgroundGranted && snapshot.getLocationOptIn().getLevel().equals("BACKGROUND"))) {



                // optIn true with backgroundGranted false gives FOREGROUND; optIn false always
                // gives ALL.
                if (!optIn) {
                    level = "ALL";
                } else {
                    level = "BACKGROUND";
                    if (!backgroundGranted) {
                        level = "FOREGROUND";
                    }
                }
                finalOptIn = new MDMOptIn("LOCATION", optIn, level, JsonDateFormats.createDateFormat().format(new Date()));
            }

            else {
                finalOptIn = snapshot.getLocationOptIn();
            }

            // Any version other than "3.7.11", null included, means this SDK version has not sent
            // the opt-in.
            boolean sdkVersionChanged = !"3.7.11".equals(finalOptIn.getSdkVersion());

            // There is no need to update since opt in was already sent
            if(finalOptIn.getPermission() && !sdkVersionChanged) return true;

            // Send the opt-in to the backend when it was not yet sent with this SDK version
            if (sdkVersionChanged) {

                MDMUser mdmUser = MdmUserService.getUser(context);
                if (mdmUser != null && !optInSyncing) {

                    optInSyncing = true;

                    // Set before serializing, so the posted body and the snapshot saved on success
                    // both carry the version that later makes this method return true.
                    finalOptIn.setSdkVersion("3.7.11");
                    String jsonBody = JsonDateFormats.createGson()
                            .toJson(finalOptIn);

                    HttpClient.send(context, jsonBody, mdmUser.getEndpoints().getUrlByAlias(MDMEndpoints.GEO_OPT_IN, context), HttpClient.HttpMethod.POST, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                            MDMSnapshot snapshot = MDMSnapshotReceiver.getSnapshot(context);
                            if (snapshot == null) {
                                snapshot = new MDMSnapshot();
                            }

                            snapshot.setLocationOptIn(finalOptIn);
                            MDMSnapshotReceiver.saveSnapshot(snapshot, context);
                            // With unchanged permissions the sync check now returns true, because
                            // the saved opt-in grants permission and carries 3.7.11, so the start
                            // proceeds.
                            if (optIn) start(context);
                        }

                        @Override
                        public void onFinish() {
                            optInSyncing = false;
                        }

                        @Override
                        public void onError(int code) {}
                    });
                }
            }

        } catch(Exception error) {
            optInSyncing = false;
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }

        return false;
    }

    /**
     * Play services availability is passed as the opt-in flag. Background access counts as granted
     * below Android 10, which has no separate background permission. Any Throwable is logged, and
     * the method returns false.
     */
    public static Boolean syncIfPermitted(final Context context) {

        try {
            // Checks if the user opted out of Geobehaviour programmatically
            boolean isOptedOut = isOptedOut(context);

            if (!isOptedOut &&
                    (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {

                return syncLocationOptIn(context, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED : true);
            }

            else {
                // When opted out or lacking location permission, the stored opt-in is moved to a
                // denied ALL level, and this path returns false.
                syncLocationOptIn(context, false, false);
            }
        } catch(Throwable error) {
            DebugLogger.logError(error, "mdm-welvofen", Log.INFO);
        }

        return false;
    }

    /**
     * This function returns whether the app has defined in SharedPreferences that the
     * user should not have its data collected by MDM's geobehaviour.
     * If the flag wasn't ever set by the app, a default value should be returned.
     */
    public static boolean isOptedOut(Context context) {
        boolean isOptedOut = false;

        try {
            // The host app sets this flag in the private MDMWelvoFenPrefs file; a read failure is
            // logged and counted as not opted out.
            SharedPreferences sp = context.getSharedPreferences("MDMWelvoFenPrefs", Context.MODE_PRIVATE);
            isOptedOut = sp.getBoolean("MDMWelvoFenOptOut", false); // default is "not opted out"

        } catch(Exception ex) {
            DebugLogger.logError(ex, "mdm-welvofen", Log.INFO);
        }

        return isOptedOut;
    }

    /**
     * A null listener is queued but skipped when the listeners are notified.
     */
    public static void start(final Context context) {
        startWithListener(context, null);
    }

    /**
     * Does nothing unless the user service is started and syncIfPermitted returns true; each
     * qualifying call spawns its own thread.
     */
    public static void startWithListener(final Context context, final StartCallback listener) {

        if(MdmUserService.isStarted(context)) {

            if(syncIfPermitted(context)) {

                Thread mdmStartThread = new Thread() {
                    public void run() {

                        try {
                            // A caller that arrives during a run only adds its listener and
                            // returns, and that run's finishStart notifies it.
                            synchronized (WelvoFen.class) {
                                listeners.add(listener);
                                if (initializing) return;

                                initializing = true;
                            }
                            MDMSnapshot snapshot = MDMSnapshotReceiver.getSnapshot(context.getApplicationContext());
                            if (snapshot == null) {
                                snapshot = new MDMSnapshot();
                            }

                            // A null date means start was never recorded or the last post failed
                            // with a code other than 400, so start is called now.
                            Date dateStart = snapshot.getDateStart();

                            boolean shouldCallStart = true;
                            if (dateStart == null) {
                                shouldCallStart = true;
                            }

                            else {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(snapshot.getDateStart());
                                // Example: with a start at 08:00 and a 24-hour setting, the call
                                // is due again only after 08:00 the next day.
                                calendar.add(Calendar.HOUR_OF_DAY, MDMConfig.getHoursToCallStartWelvofen(context.getApplicationContext()));

                                shouldCallStart =  calendar.getTimeInMillis() <  new Date().getTime();
                            }

                            // Without a user nothing is started, and the listeners are called as below.
                            MDMUser mdmUser = MdmUserService.getUser(context);
                            if (shouldCallStart && mdmUser != null) {
                                String url = mdmUser.getEndpoints().getUrlByAlias(MDMEndpoints.GEO_INITIALIZE, context);
                                final MDMSnapshot finalSnapshot = snapshot;
                                // Stamped before sending, so an attempt counts toward the interval
                                // unless onError clears it.
                                finalSnapshot.setDateStart(new Date());

                                MDMOptIn optIn = snapshot.getLocationOptIn();

                                JSONObject payload = new JSONObject();
                                payload.put("optIn", new JSONObject(JsonDateFormats.createGson().toJson(optIn)));

                                HttpClient.send(context, payload.toString(), url, HttpClient.HttpMethod.POST, new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        finalSnapshot.setStarted(true);
                                    }

                                    @Override
                                    public void onError(int code) {

                                        switch(code) {

                                            // A 400 keeps the new date, so the post is not retried
                                            // until the interval passes; other failures, including
                                            // -1, clear it so the next start retries.
                                            case(400):
                                                break;

                                            default:
                                                finalSnapshot.setDateStart(null);
                                                break;
                                        }

                                        finalSnapshot.setStarted(false);
                                    }

                                    @Override
                                    public void onFinish() {

                                        // Runs after either outcome, so the start date and started
                                        // flag are saved whether the post succeeded or failed.
                                        MDMSnapshotReceiver.saveSnapshot(finalSnapshot, context.getApplicationContext());
                                        if(finalSnapshot.getStarted()) {
                                            sendSnapshotBroadcast(context);
                                        }

                                        finishStart();
                                    }
                                });
                            }

                            else {
                                // When no start is due or there is no user, a snapshot already
                                // marked started is still broadcast, and the run ends at once.
                                if (snapshot.getStarted()) {
                                    sendSnapshotBroadcast(context);
                                }

                                finishStart();
                            }

                        } catch (Throwable error) {
                            // Reset so later starts are not blocked; the listeners queued so far
                            // stay in the list until the next run that finishes.
                            initializing = false;
                            DebugLogger.logError(new Throwable("Could not start MDMWelvoFen.", error), "mdm-welvofen", Log.INFO);
                        }
                    }
                };

                mdmStartThread.start();
            }
        }
    }

    /**
     * Calls the listeners that joined, then lets the next start run; holds the class lock that
     * startWithListener queues under, so no listener is lost in between. The list is replaced, not
     * cleared, once all listeners are notified.
     */
    private static synchronized void finishStart() {
        for (StartCallback callback : listeners) {
            if (callback != null) {
                callback.onReady();
            }
        }

        listeners = new CopyOnWriteArrayList<>();
        initializing = false;
    }

    private static void sendSnapshotBroadcast(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MDMSnapshotReceiver.class);
        context.getApplicationContext().sendBroadcast(intent);
    }

}
