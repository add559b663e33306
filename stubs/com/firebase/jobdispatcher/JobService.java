/*
 * Stand-in for Firebase JobDispatcher's JobService (not served): the started service hands the
 * job's extras to onStartJob. The service stops when onStartJob answers that no work is left, or
 * when the job calls jobFinished.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters params);

    public abstract boolean onStopJob(JobParameters params);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters params = new JobParameters(intent != null ? intent.getExtras() : null, startId);
        if (!onStartJob(params)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        stopSelf(params.startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
