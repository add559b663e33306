/*
 * Stand-in for Firebase JobDispatcher's JobParameters (not served): the job's extras, and the
 * service start it came with.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {

    private final Bundle extras;
    final int startId;

    JobParameters(Bundle extras, int startId) {
        this.extras = extras != null ? extras : new Bundle();
        this.startId = startId;
    }

    public Bundle getExtras() {
        return extras;
    }
}
