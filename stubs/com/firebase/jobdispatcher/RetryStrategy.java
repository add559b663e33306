/*
 * Stand-in for Firebase JobDispatcher's RetryStrategy (not served): jobs here run once.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();
}
