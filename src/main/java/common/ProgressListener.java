package common;

/**
 * Told how far a long job (a download, an unzip) has come: done out of total.
 */
public interface ProgressListener {
    void onProgress(long done, long total);
}
