package br.com.quadevo.mdm.libs.android.appbehavior.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.behavior.apps.AppBehaviorManager;

/**
 * AppBehaviorManager's scheduled job: runs the next installed-apps sync.
 */
public class SyncJobService extends JobService {

    public static final int JOB_ID = 2;

    @Override
    public boolean onStartJob(JobParameters params) {
        AppBehaviorManager.start(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
