package br.com.quadevo.mdm.libs.android.core.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import mdm.core.MDMConfig;

/**
 * MDMConfig's scheduled job: runs the config update, which schedules the next one.
 */
public class ConfigJobService extends JobService {

    public static final int JOB_ID = 0;

    @Override
    public boolean onStartJob(JobParameters params) {
        MDMConfig.startUpdate(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
