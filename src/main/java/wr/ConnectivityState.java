package wr;

/**
 * The device's network connectivity, told to a listener as it changes.
 */
public interface ConnectivityState {

    interface Listener {
        void onConnectionChanged(boolean connected);
    }
}
