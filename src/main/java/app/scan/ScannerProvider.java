package app.scan;

import androidx.fragment.app.Fragment;

/**
 * Makes the scanner view that a screen embeds; it tells the given listener each code it reads.
 */
public class ScannerProvider {

    public Fragment createScanner(ScanListener listener) {
        CodeEntryScannerFragment fragment = new CodeEntryScannerFragment();
        fragment.setScanListener(listener);
        return fragment;
    }
}
