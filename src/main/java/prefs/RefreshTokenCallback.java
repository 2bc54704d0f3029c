package prefs;

/**
 * Told whether the sync token could be refreshed, with the HTTP status of a failure (0 otherwise).
 */
public interface RefreshTokenCallback {
    void onResult(boolean success, int code);
}
