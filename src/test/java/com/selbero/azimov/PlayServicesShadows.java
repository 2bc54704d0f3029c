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
 * installed (the library's own checks look for the signed Play services package, which a JVM lacks).
 * Tests name these in @Config(shadows = ...) with the packages instrumented.
 */
public final class PlayServicesShadows {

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
            new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
        }
    }
}
