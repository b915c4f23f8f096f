/*
 * Tracks the device's launchable apps for a signed-in MDM user who has opted in, keeps them in one
 * stored JSON model and reports them to server endpoints. start hands off to startScan, which runs
 * only when the user service is started and isPermissionGranted, through sendOptIn, returns true.
 * When the start interval has passed, a scan posts the opt-in to the initialize endpoint. It then
 * rebuilds the app list with mergeApps, uploads it and registers a package-change receiver. The
 * static fields are shared across threads: scanning and callbacks coordinate overlapping scans
 * under the class lock, and pendingIntents batches package broadcasts until the next scan
 * finishes.
 */
package app.behavior.apps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMApp;
import br.com.quadevo.mdm.libs.android.appbehavior.models.MDMInstalledApps;
import br.com.quadevo.mdm.libs.android.appbehavior.receivers.MDMAppBehaviorReceiver;
import br.com.quadevo.mdm.libs.android.appbehavior.services.SyncJobService;
import br.com.quadevo.mdm.libs.android.core.models.MDMEndpoints;
import br.com.quadevo.mdm.libs.android.core.models.MDMOptIn;
import br.com.quadevo.mdm.libs.android.core.models.MDMUser;

import app.network.HttpClient;
import app.network.HttpClient.HttpMethod;
import app.network.ResponseCallback;
import app.storage.FileStore;
import mdm.core.DebugLogger;
import mdm.core.JsonDateFormats;
import mdm.core.MDMConfig;
import mdm.core.MdmUserService;
import mdm.core.StartCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share state through the fields below and the stored model file.
 */
public final class AppBehaviorManager {
    /**
     * True while a scan thread is working; set under the class lock in startScan and cleared in
     * finishScan, so a start arriving meanwhile only queues its callback.
     */
    private static Boolean scanning = false;
    /**
     * Set while an opt-in POST is outstanding, so repeated isPermissionGranted calls do not send
     * duplicates; cleared in that request's onFinish or when sendOptIn throws.
     */
    private static Boolean optInInProgress = false;

    /**
     * Callbacks waiting for the running scan. start queues null, which finishScan skips; the
     * package receiver queues a real callback.
     */
    private static List<StartCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Package broadcasts not yet processed; the first one added starts a scan, and its callback
     * handles every intent queued by then.
     */
    private static List<Intent> pendingIntents = new CopyOnWriteArrayList<>();
    /**
     * The application context that the package receiver is registered on, so it is registered once.
     */
    private static Context packageReceiverContext;

    /**
     * Schedules the next upload getDaysToSendApp days ahead: on Lollipop and later as a
     * JobScheduler job for SyncJobService, below that as an RTC_WAKEUP alarm to
     * MDMAppBehaviorReceiver, exact from KitKat on. Failures are logged, never thrown. With 7 days
     * the delay is about 604,800,000 ms.
     */
    private static void scheduleSync(Context context) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, MDMConfig.getDaysToSendApp(context.getApplicationContext()));

            Intent intent = new Intent(context.getApplicationContext(), MDMAppBehaviorReceiver.class);
			// The request code is the target time in milliseconds cast to int, which keeps only
			// its low 32 bits; this PendingIntent is used only on the pre-Lollipop branch.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) calendar.getTimeInMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = ((AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ComponentName serviceComponent = new ComponentName(context, SyncJobService.class);

                // Milliseconds left until the target time, measured after the calendar was built,
                // so slightly under the full interval.
                long delayJob = (calendar.getTimeInMillis() - new Date().getTime());

                // The job id is fixed. Scheduling again replaces any pending job instead of adding a
                // second one.
                JobInfo.Builder builder = new JobInfo.Builder(SyncJobService.JOB_ID, serviceComponent);
                builder.setMinimumLatency(delayJob);
                // Making the deadline equal to the minimum latency forces the job to run once the
                // delay ends, whatever other conditions hold.
                builder.setOverrideDeadline(delayJob);

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(builder.build());
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } catch (Throwable t) {
            DebugLogger.logError(t, "mdm-appbehavior", Log.INFO);
        }
    }

    /**
     * Records in the same preferences file that the question has been answered; apply writes
     * asynchronously.
     */
    private static void saveAskedPermission(Context context, boolean askedPermission) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MDMAppBehaviorPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("MDMAppBehaviorAskedPermission", askedPermission);
            editor.apply();
        } catch (Exception e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }
    }

    /**
     * Stores the whole model as one JSON string through FileStore, passing the same class that
     * loadInstalledApps passes when reading it back.
     */
    private static void saveInstalledApps(MDMInstalledApps installedApps, Context context) {
        FileStore.writeJsonFile(context.getApplicationContext(), installedApps.toJson().toString(), MDMInstalledApps.class);
    }

    /**
     * Saves the user's choice and the asked flag, then sends the opt-in; when permission is
     * granted and the server accepts, sendOptIn's success callback calls start.
     */
    public static void setPermission(Context context, boolean permission) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MDMAppBehaviorPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("MDMAppBehaviorPermission", permission);
            editor.apply();

            saveAskedPermission(context, true);

            sendOptIn(context, permission);
        } catch (Exception e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }
    }

    /**
     * Starts a scan with no callback to notify.
     */
    public static void start(final Context context) {
        startScan(context, null);
    }

    /**
     * Preconditions are checked on the caller's thread; the work runs on a new thread. The
     * callback is queued before scanning is tested, so a caller arriving during a running scan is
     * notified by that scan's finishScan.
     */
    private static void startScan(final Context context, final StartCallback callback) {
        if (MdmUserService.isStarted(context) && isPermissionGranted(context)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        synchronized (AppBehaviorManager.class) {
                            callbacks.add(callback);

                            if (scanning) {
                                return;
                            }

                            scanning = true;
                        }

                        // A missing model means the app has never started; a new model has no
                        // start date, which makes this a first sync.
                        MDMInstalledApps storedApps = loadInstalledApps(context);

                        final MDMInstalledApps installedApps = storedApps != null ? storedApps : new MDMInstalledApps();

                        // Initialize when never started or when the configured interval since the last start has passed
                        boolean isFirstSync = installedApps.getDateStart() == null;
                        if (!isFirstSync) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(installedApps.getDateStart());
                            // For example, a start date of 10:00 with 24 hours configured makes
                            // the initialize call due again after 10:00 the next day.
                            calendar.add(Calendar.HOUR_OF_DAY, MDMConfig.getHoursToCallStartApp(context.getApplicationContext()));

                            Date now = new Date();
                            isFirstSync = calendar.getTimeInMillis() < now.getTime();
                        }

                        // Without a user there is no endpoint to call, so the scan finishes
                        // without syncing.
                        MDMUser user = MdmUserService.getUser(context);
                        if (isFirstSync && user != null) {
                            String initializeUrl = user.getEndpoints().getUrlByAlias(MDMEndpoints.APP_INITIALIZE, context);

                            // The start date is set before the request; onError clears it for any
                            // code except 400, so a 400 waits for the interval again while other
                            // errors are retried on the next scan.
                            installedApps.setDateStart(new Date());

                            MDMOptIn monitorOptIn = installedApps.getMonitorOptIn();
                            JSONObject object = new JSONObject();
                            // The body is {"optIn": ...}, with the stored opt-in serialised
                            // through the shared Gson date format.
                            object.put("optIn", new JSONObject(JsonDateFormats.createGson().toJson(monitorOptIn)));

                            HttpClient.send(context, object.toString(), initializeUrl, HttpMethod.POST, new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject object) {
                                    installedApps.setStarted(true);
                                }

                                @Override
                                public void onError(int code) {
                                    if (code != 400) {
                                        installedApps.setDateStart(null);
                                    }

                                    installedApps.setStarted(false);
                                }

                                @Override
                                public void onFinish() {
                                    // onFinish runs after success or error. It saves the outcome
                                    // and merges the app list, which uploads only once started is
                                    // true. It then registers the receiver and releases waiting
                                    // callbacks, so those callbacks run even after a failed
                                    // initialize.
                                    saveInstalledApps(installedApps, context);

                                    mergeApps(context);
                                    registerPackageReceiver(context);

                                    finishScan();
                                }
                            });
                        } else {
                            // No sync is due, or no user: the callbacks that joined still get their
                            // turn.
                            finishScan();
                        }
                    } catch (Throwable t) {
                        // This path resets scanning without calling finishScan, so queued
                        // callbacks stay in the list until the next scan finishes.
                        scanning = false;
                        DebugLogger.logError(new Throwable("Could not start MDMAppBehavior.", t), "mdm-appbehavior", Log.INFO);
                    }
                }
            }.start();
        } else if (callback != null) {
            // No scan runs, so the package events that wait for one are dropped.
            pendingIntents = new CopyOnWriteArrayList<>();
        }
    }

    /**
     * Calls the callbacks that joined, then lets the next scan run; holds the class lock that
     * startScan queues under, so no callback is lost in between.
     */
    private static synchronized void finishScan() {
        for (StartCallback callback : callbacks) {
            if (callback != null) {
                callback.onReady();
            }
        }

        // A fresh list is installed while the class lock is still held, so a callback queued after
        // the loop lands in the new list before scanning turns false.
        callbacks = new CopyOnWriteArrayList<>();

        scanning = false;
    }

    /**
     * Uploads only after a successful initialize. The date test does not depend on the app, so
     * either every app or none goes into the array. With 7 days and a last sync 10 days ago all
     * are sent; with one 3 days ago none are sent. The first upload uses POST, later ones PUT;
     * errors are ignored here.
     */
    private static void uploadInstalledApps(final Context context) {
        MDMInstalledApps installedApps = loadInstalledApps(context);

        if (installedApps != null && installedApps.getStarted()) {
            JSONArray array = new JSONArray();
            for (MDMApp app : installedApps.getApps()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Cutoff is now minus getDaysToSendApp days; a last sync before it makes the list
                // due.
                calendar.add(Calendar.DATE, MDMConfig.getDaysToSendApp(context.getApplicationContext()) * -1);

                boolean shouldSend = installedApps.getDateSync() == null || installedApps.getDateSync().getTime() < calendar.getTimeInMillis();
                if (shouldSend) {
                    array.put(app.toJson());
                }
            }

            if (array.length() > 0) {
                MDMUser user = MdmUserService.getUser(context);

                if (user != null) {
                    String url = user.getEndpoints().getUrlByAlias(MDMEndpoints.APP_INSTALLED, context);
                    HttpMethod method = installedApps.getDateSync() == null ? HttpClient.HttpMethod.POST : HttpMethod.PUT;

                    HttpClient.send(context, array.toString(), url, method, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // The model is read again rather than reused, so changes saved while
                            // the request ran are kept when the sync date is stamped.
                            MDMInstalledApps syncedApps = loadInstalledApps(context);
                            if (syncedApps != null) {
                                syncedApps.setDateSync(new Date());

                                saveInstalledApps(syncedApps, context);

                                // Each successful upload schedules the next one from this moment.
                                scheduleSync(context);
                            }
                        }

                        @Override
                        public void onError(int code) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Load, update and save of one app through setApp; with no stored model nothing is written.
     */
    private static void saveApp(MDMApp app, Context context) {
        MDMInstalledApps installedApps = loadInstalledApps(context);

        if (installedApps != null) {
            installedApps.setApp(app);

            saveInstalledApps(installedApps, context);
        }
    }

    /**
     * Replaces the stored app list with the apps now launchable. After the first sync, stored apps
     * that have disappeared are appended and stamped uninstalled; before it they are dropped. For
     * example, stored A and B with installed A and C give A, C, B, with B marked uninstalled. It
     * then uploads if started.
     */
    private static void mergeApps(Context context) {
        try {
            MDMInstalledApps installedApps = loadInstalledApps(context);

            if (installedApps != null) {
                List<MDMApp> currentApps = listLaunchableApps(context);

                if (installedApps.getDateSync() != null) {
                    // Previously known apps that are no longer installed are kept and marked as uninstalled
                    for (MDMApp oldApp : installedApps.getApps()) {
                        boolean find = false;
                        for (MDMApp newApp : currentApps) {
                            if (oldApp.getPackageName().equals(newApp.getPackageName())) {
                                find = true;
                            }
                        }

                        if (!find) {
                            // An existing uninstall date is kept, so the first time an app was
                            // seen missing survives later merges.
                            if (oldApp.getUninstall() == null) {
                                oldApp.setUninstall(new Date());
                            }

                            currentApps.add(oldApp);
                        }
                    }
                }

                installedApps.setApps(currentApps.toArray(new MDMApp[0]));

                saveInstalledApps(installedApps, context);

                if (installedApps.getStarted()) {
                    uploadInstalledApps(context);
                }
            }
        } catch (Exception e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }
    }

    /**
     * Returns true only when the stored opt-in grants permission and carries the fixed SDK version
     * string. Otherwise it returns false and, when the version differs and a user exists, posts
     * the opt-in. After a successful post with permission granted, start runs and this method then
     * returns true. A stored refusal with the current version sends nothing.
     */
    private static boolean sendOptIn(final Context context, final boolean permission) {
        try {
            MDMInstalledApps installedApps = loadInstalledApps(context);


            if (installedApps == null) {
                installedApps = new MDMInstalledApps();
            }

            MDMOptIn optIn = installedApps.getMonitorOptIn();

            // A new opt-in, stamped now and with no version, is built when none is stored or the
            // stored choice differs; its missing version forces the send below.
            if (optIn == null || installedApps.getMonitorOptIn().getPermission() != permission) {
                optIn = new MDMOptIn("MONITOR", permission, null, JsonDateFormats.createDateFormat().format(new Date()));
            }

            final MDMOptIn optInToSend = optIn;

            boolean isSameMonitorVersion = "3.7.11".equals(optInToSend.getSdkVersion());

            if (optInToSend.getPermission() && isSameMonitorVersion) {
                return true;
            } else if (!isSameMonitorVersion) {
                final MDMUser user = MdmUserService.getUser(context);

                if (user != null && !optInInProgress) {
                    optInInProgress = true;
                    // The version is set on the same object that is serialised and later saved, so
                    // the stored opt-in matches what the server received.
                    optInToSend.setSdkVersion("3.7.11");

                    String json = JsonDateFormats.createGson().toJson(optIn);

                    HttpClient.send(context, json, user.getEndpoints().getUrlByAlias(MDMEndpoints.APP_OPT_IN, context), HttpMethod.POST, new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // Reloaded inside the callback so changes saved while the request ran
                            // are not overwritten.
                            MDMInstalledApps installedApps = loadInstalledApps(context);

                            if (installedApps == null) {
                                installedApps = new MDMInstalledApps();
                            }

                            installedApps.setMonitorOptIn(optInToSend);
                            saveInstalledApps(installedApps, context);

                            // start calls isPermissionGranted again, which now sees the saved
                            // opt-in with the current version and lets the scan run.
                            if (permission) {
                                start(context);
                            }
                        }

                        @Override
                        public void onError(int code) {

                        }

                        @Override
                        public void onFinish() {
                            optInInProgress = false;
                        }
                    });
                }
            }
        } catch (Exception e) {
            optInInProgress = false;
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
        }

        return false;
    }

    /**
     * fromAppStore is true when the package manager reports a non-empty installer package name.
     * The size is the byte length of the file at publicSourceDir, which File.length reports as 0
     * when the file is missing.
     */
    private static MDMApp toMdmApp(Context context, PackageInfo packageInfo) {
        Boolean fromAppStore = !TextUtils.isEmpty(context.getApplicationContext().getPackageManager().getInstallerPackageName(packageInfo.packageName));

        return new MDMApp(packageInfo.applicationInfo.packageName, packageInfo.versionName, packageInfo.versionCode, new Date(packageInfo.firstInstallTime), new Date(packageInfo.lastUpdateTime), fromAppStore, new File(packageInfo.applicationInfo.publicSourceDir).length());
    }

    /**
     * Lists activities in the launcher category and keeps those whose resolvePackageName has a
     * launch intent, building each entry from the activity's package. A package whose info cannot
     * be read is logged and skipped.
     */
    private static List<MDMApp> listLaunchableApps(Context context) {
        PackageManager packageManager = context.getPackageManager();

        List<MDMApp> mdmApps = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolved) {
            if (context.getPackageManager().getLaunchIntentForPackage(info.resolvePackageName) != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(info.activityInfo.packageName, 0);
                    MDMApp app = toMdmApp(context, packageInfo);

                    mdmApps.add(app);
                } catch (Throwable t) {
                    DebugLogger.logError(t, "mdm-appbehavior", Log.INFO);
                }
            }
        }

        return mdmApps;
    }

    /**
     * Empty stored content means no model and returns null. Unparsable content is logged and
     * yields a model built from an empty JSONObject, so callers get a non-null model with default
     * fields.
     */
    private static MDMInstalledApps loadInstalledApps(Context context) {
        String json = FileStore.readJsonFile(context.getApplicationContext(), MDMInstalledApps.class);

        if (json.isEmpty()) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new MDMInstalledApps(jsonObject);
        }
    }

    /**
     * Resolves the uid to package info and saves it as one app through saveApp.
     */
    private static void addAppByUid(Context context, int uid) {
        PackageInfo packageInfo = getPackageInfoByUid(context.getApplicationContext(), uid);
        saveApp(packageInfo != null ? toMdmApp(context, packageInfo) : null, context);
    }

    /**
     * Maps the uid to a package name, then to its PackageInfo; a name the package manager cannot
     * find returns null.
     */
    private static PackageInfo getPackageInfoByUid(Context context, int uid) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String packageName = pm.getNameForUid(uid);

        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stamps the first stored app with a matching package name as uninstalled and saves it; an
     * unknown package changes nothing.
     */
    private static void markAppUninstalled(final Context context, String appPackageName) {
        MDMInstalledApps installedApps = loadInstalledApps(context);

        if (installedApps != null) {
            for (MDMApp app : installedApps.getApps()) {
                if (app.getPackageName().equals(appPackageName)) {
                    app.setUninstall(new Date());

                    saveApp(app, context);

                    break;
                }
            }
        }
    }

    /**
     * Not a plain read: it passes the stored choice to sendOptIn, which may post the opt-in, and
     * returns sendOptIn's result.
     */
    static public boolean isPermissionGranted(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("MDMAppBehaviorPrefs", Context.MODE_PRIVATE);
            boolean permission = sharedPreferences.getBoolean("MDMAppBehaviorPermission", false);

            return sendOptIn(context, permission);
        } catch (Exception e) {
            DebugLogger.logError(e, "mdm-appbehavior", Log.INFO);
            return false;
        }
    }

    /**
     * The filter covers add, replace and remove broadcasts with the package data scheme, which
     * these broadcasts carry.
     */
    private static void registerPackageReceiver(final Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");

        // One receiver is registered on the application context, after the first finished scan.
        if (packageReceiverContext == context.getApplicationContext()) return;
        packageReceiverContext = context.getApplicationContext();
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, Intent intent) {
                pendingIntents.add(intent);

                // Only the first queued event triggers processing; later ones are handled in the same batch
                if (pendingIntents.size() > 1) {
                    return;
                }

                // The callback runs on the scan thread once a scan finishes; if the scan cannot
                // start, the queue is cleared and these events are dropped.
                startScan(ctx, new StartCallback() {
                    @Override
                    public void onReady() {
                        MDMInstalledApps installedApps = loadInstalledApps(ctx);
                        // Events are applied only after a successful initialize; otherwise they
                        // are discarded when the queue is reset below.
                        if (installedApps != null && installedApps.getStarted()) {
							for (Intent pendingIntent : pendingIntents) {
								if (Intent.ACTION_PACKAGE_ADDED.equals(pendingIntent.getAction()) || Intent.ACTION_PACKAGE_REPLACED.equals(pendingIntent.getAction())) {
                                    // Zero is the default when the extra is absent, so it is
                                    // treated as no uid.
                                    int uid = pendingIntent.getIntExtra(Intent.EXTRA_UID, 0);

                                    if (uid != 0) {
                                        addAppByUid(ctx, uid);
                                    }
                                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(pendingIntent.getAction())) {
									String data = pendingIntent.getDataString();
									if (data != null) {
										// The data string has the form "package:x.y"; dropping the
										// scheme prefix leaves "x.y".
										markAppUninstalled(ctx, data.replace("package:", ""));
                                    }
                                }
                            }

                            uploadInstalledApps(ctx);
                        }

                        // Resetting the queue lets the next broadcast start a new scan.
                        pendingIntents = new CopyOnWriteArrayList<>();
                    }
                });
            }
        }, intentFilter);
    }
}
