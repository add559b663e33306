/*
 * Holds three string constants that name the generating, complete and ready stages of
 * registration.
 */
package co.elnera.fcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_GENERATING = "registrationGenerating";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_READY = "registrationReady";
}
