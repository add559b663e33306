/*
 * Stand-in for Firebase JobDispatcher's driver (not served): Google Play services can't run here,
 * so every job runs now (Trigger.NOW): its service is started with the job's extras.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(context, job.service);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        if (context.startService(intent) == null) {
            throw new IllegalStateException("job service not found: " + job.service.getName());
        }
    }
}
