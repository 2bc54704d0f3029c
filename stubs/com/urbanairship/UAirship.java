/*
 * Stand-in for Urban Airship's UAirship (the push SDK is not served here, and a push service is not
 * rebuilt): it holds the application context given at take-off.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static volatile Application application;

    public static void takeOff(Application app) {
        application = app;
    }

    public static Context getApplicationContext() {
        if (application == null) {
            throw new IllegalStateException("takeOff() must be called first");
        }
        return application.getApplicationContext();
    }
}
