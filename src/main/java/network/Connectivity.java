package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.selbero.azimov.Controller;

/**
 * Tells whether the device has a network connection, from the system's connectivity service.
 */
public final class Connectivity {

    private static ConnectivityManager manager;

    private Connectivity() {
    }

    /** Looks the connectivity service up once; the other methods do it on first use too. */
    public static synchronized void init() {
        if (manager == null) {
            manager = (ConnectivityManager) Controller.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static boolean isConnected() {
        init();
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    /**
     * True while the active network is connected but not validated (a captive portal or a sign-in
     * page), where the system browser handles links better than the in-app web view.
     */
    public static boolean prefersExternalBrowser() {
        if (!isConnected()) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities caps = network != null ? manager.getNetworkCapabilities(network) : null;
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }
}
