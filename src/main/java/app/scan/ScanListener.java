package app.scan;

/**
 * Told each code that a scanner reads.
 */
public interface ScanListener {

    void onScanned(ScanResult result);
}
