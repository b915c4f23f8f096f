package br.com.quadevo.mdm.libs.android.core.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import br.com.quadevo.mdm.libs.android.core.receivers.QueueReceiver;

/**
 * QueueReceiver's scheduled retry: runs the event queue again.
 */
public class QueueJobService extends JobService {

    public static final int JOB_ID = 1;

    @Override
    public boolean onStartJob(JobParameters params) {
        sendBroadcast(new Intent(getApplicationContext(), QueueReceiver.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
