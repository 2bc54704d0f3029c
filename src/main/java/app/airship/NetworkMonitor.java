/*
 * Reports connectivity changes to one ConnectivityState.Listener through a single
 * ConnectivityManager.NetworkCallback. start() stores the listener and then registers the
 * callback. From then on the system calls onAvailable or onLost, which pass true or false to the
 * listener.
 */
package app.airship;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.urbanairship.UAirship;

import wr.ConnectivityState;

public class NetworkMonitor {

    /**
     * The callback reads the listener field each time it fires, so it reaches whatever listener
     * start() last stored. It does nothing while that field is still null.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // The null check matters because register() is public and can run without start(); the
            // callback may then fire with no listener set.
            if (listener != null) {
                listener.onConnectionChanged(true);
            }
        }

        @Override
        public void onLost(Network network) {
            if (listener != null) {
                listener.onConnectionChanged(false);
            }
        }
    };

    private ConnectivityState.Listener listener;

    /**
     * Uses the application context from UAirship, so registration does not hold on to any
     * activity.
     */
    public void register() {
        ConnectivityManager connectivityManager = (ConnectivityManager) UAirship.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // On API 24 and up, the callback tracks the system default network. On older APIs it
            // follows any network that has the internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(callback);
            } else {
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
                connectivityManager.registerNetworkCallback(request, callback);
            }
        } catch (SecurityException e) {
            com.urbanairship.Logger.error(e, "NetworkMonitor failed to register network callback!");
        }
    }

    public void start(ConnectivityState.Listener listener) {
        // The listener is set before registering, so the first callback can already reach it.
        this.listener = listener;
        register();
    }
}
