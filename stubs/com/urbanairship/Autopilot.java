/*
 * Stand-in for Urban Airship's Autopilot (the push SDK is not served here, and a push service is not
 * rebuilt): the app's subclass, named by the manifest's "com.urbanairship.autopilot" meta-data, gives
 * the config at take-off and is told when the instance is ready.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public abstract class Autopilot implements UAirship.OnReadyCallback {

    /** The manifest meta-data that names the app's autopilot class. */
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    @Override
    public void onAirshipReady(UAirship airship) {
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    /**
     * Makes the autopilot that the manifest names, takes off with its config and calls it back once
     * ready; does nothing when the manifest names none or when already flying.
     */
    public static synchronized void automaticTakeOff(Application application) {
        if (UAirship.isFlying()) {
            return;
        }
        String className = null;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            className = metaData == null ? null : metaData.getString(AUTOPILOT_MANIFEST_KEY);
            if (className == null) {
                return;
            }
            Autopilot autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
            // The config is built (and so checked) before take-off; no push service is reached with it.
            autopilot.createAirshipConfigOptions(application);
            UAirship.takeOff(application);
            UAirship.shared(autopilot);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException | ClassCastException e) {
            Log.e("UALib", "Unable to take off with autopilot " + className, e);
        }
    }
}
