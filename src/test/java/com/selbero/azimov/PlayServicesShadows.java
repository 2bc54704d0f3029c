package com.selbero.azimov;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services: a device that has them, up to date, with its security provider
 * installed unless a test says otherwise (the library's own checks look for the signed Play services
 * package, which a JVM lacks).
 * Tests name these in @Config(shadows = ...) with the packages instrumented.
 */
public final class PlayServicesShadows {

    /** The security provider's install error (0: it installs); a test sets it and puts it back. */
    static int providerInstallError = 0;
    /** Runs when the app asks for the security provider (the start's step after the database load); or null. */
    static Runnable onInstall;

    private PlayServicesShadows() {
    }

    /** Play services are there and up to date. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return 0;
        }
    }

    /** The security provider is installed; the listener hears it on the main thread, as it would. */
    @Implements(ProviderInstaller.class)
    public static class Installer {
        @Implementation
        protected static void installIfNeededAsync(Context context, ProviderInstaller.ProviderInstallListener listener) {
            if (onInstall != null) {
                onInstall.run();
            }
            int error = providerInstallError;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == 0) {
                    listener.onProviderInstalled();
                } else {
                    listener.onProviderInstallFailed(error, null);
                }
            });
        }
    }
}
