package common;

/**
 * Told the outcome of an asynchronous job: true, false, or null when it is unknown or cancelled.
 */
public interface ResultCallback {
    void onResult(Boolean result);
}
