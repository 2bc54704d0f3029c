/*
 * Stand-in for Urban Airship's UAirship (the push SDK is not served here, and a push service is not
 * rebuilt): it holds the application context given at take-off, a privacy manager, and hands itself
 * to the ready callbacks.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    /**
     * Called back with the shared instance.
     */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static volatile Application application;
    private static final UAirship sharedAirship = new UAirship();

    private final PrivacyManager privacyManager = new PrivacyManager();

    public static void takeOff(Application app) {
        application = app;
    }

    public static Context getApplicationContext() {
        if (application == null) {
            throw new IllegalStateException("takeOff() must be called first");
        }
        return application.getApplicationContext();
    }

    public static void shared(OnReadyCallback callback) {
        callback.onAirshipReady(sharedAirship);
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }
}
