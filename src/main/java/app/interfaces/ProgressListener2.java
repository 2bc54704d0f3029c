package app.interfaces;

/**
 * Receives the progress of a download: its percentage, then its end or its error. A listener
 * overrides the ends it acts on.
 */
public interface ProgressListener2 {

    void onProgress(int progress);

    default void onFinished(String artifact) {
    }

    default void onError(String message) {
    }
}
