/*
 * Stand-in for Firebase JobDispatcher's Trigger (not served): only "now" is used.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    public static final Trigger NOW = new Trigger();
}
