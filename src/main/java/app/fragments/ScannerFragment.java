package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.config.AppConfig;
import app.scan.ScanListener;
import app.scan.ScanResult;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.SharedPrefsStore;

import java.util.Date;

/**
 * Fragment that shows the Scanner to the end-user
 */
public class ScannerFragment extends BaseFragment implements ScanListener {

    /**
     * The last scan code
     */
    private String scannedCode;

    /**
     * The last scan time
     */
    private Date scanTime;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentScanner, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The stored code is removed on every view creation, so only a scan from this visit
        // remains afterwards.
        super.onViewCreated(view, savedInstanceState);

        // clear 'last known' scan code
        SharedPrefsStore.getDefault().remove("pref_scanner_code");

        TextView title = view.findViewById(ResourceIds.title);
        title.setText(getNavigation().getTitle());

        // create and add the scanner view
        Fragment scannerView = Product.getInstance().getScannerProvider().createScanner(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(ResourceIds.scannerContainer, scannerView);
        transaction.commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScanned(ScanResult result) {
        handleScannedCode(result.getCode());
    }

    /**
     * Handle the given code
     *
     * @param code the code to handle
     */
    private void handleScannedCode(String code) {
        // ignore the same code scanned again within the repeat delay
        if (code != null && scanTime != null
                && TextUtils.equals(scannedCode, code)
                && (new Date().getTime() - scanTime.getTime() <= AppConfig.barcodeScannerRepeatDelayMilliseconds())) {
            // Skips a repeat of the last non-null code within the configured delay, boundary
            // included: with 2000 ms, a repeat at 2000 ms is ignored and one at 2001 ms is
            // handled. The first scan always passes because scanTime is null.
            return;
        }

        // keep track of the this scan
        scannedCode = code;
        scanTime = new Date();

        // store the preference
        SharedPrefsStore.getDefault().putString("pref_scanner_code", code);
        // The code is written before closing, so it is already stored when back navigation runs.
        closeScreen();
    }

    /**
     * Close the currently visible screen
     */
    private void closeScreen() {
        ComponentActivity activity = getActivity();
        // This is null once detached; the code stays stored but the screen does not close.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // forward
        Fragment scannerFragment = getChildFragmentManager().findFragmentById(ResourceIds.scannerContainer);
        // Permission results are passed on to the child scanner, if one is attached.
        if (scannerFragment != null) {
            scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
