/*
 * Stand-in for Firebase JobDispatcher's Job (not served): what the builder was given.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    Class<? extends JobService> service;
    Bundle extras;

    public static class Builder {

        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        /**
         * This stub drops the tag, recurrence, replacement, trigger, retry strategy and
         * constraints; the library's Job keeps them.
         */
        public Builder setTag(String tag) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            job.extras = extras;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
