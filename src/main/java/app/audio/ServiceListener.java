/*
 * Callback for playback state changes, which come with a playing flag, and for errors.
 */
package app.audio;

public interface ServiceListener {
    void onStateChanged(int newState, boolean playing);

    void onError(Exception e);
}
