/*
 * Shows a badge-scanning screen that hosts a child scanner fragment from the product's scanner
 * provider and records the outcome in the default shared preferences before returning through the
 * activity's back action. Each time the view is created, the stored scanned code is removed before
 * the scanner is attached, so any code present afterwards comes from a later scan. A non-empty
 * scan stores the code under "pref_scanner_code", while the manual-entry button only sets a
 * boolean flag. Permission results are passed on to the hosted scanner.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.config.SemanticsStrings;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.scan.ScanListener;
import app.scan.ScanResult;
import app.util.LogUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.SharedPrefsStore;

public class BadgeScannerFragment extends BaseFragment
        implements ScanListener {

    /**
     * Set in onViewCreated and null before that, so permission results arriving earlier are
     * dropped.
     */
    private Fragment scannerFragment;

    private void goBack() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Only the flag is written here, so the scanned-code entry removed in onViewCreated stays
     * absent.
     */
    private void onManualEntryClicked(View view) {

        // Remember that manual entry was chosen.
        SharedPrefsStore.getDefault().putBoolean(
                "badge_scanner_enter_manual",
                true
        );

        // Go back.
        goBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing the menu removes every option item while the scanner is shown.
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.badgeScannerFragment,
                container, false);
    }

    @Override
    public void onScanned(ScanResult result) {

        // Collect the resulting string.
        String scanned = result.getCode();
        // Null or empty codes are ignored, and the screen stays open for another scan.
        if (TextUtils.isEmpty(scanned)) {
            // Can't do anything with that.
            return;
        }

        // Log the successful scan.
        LogUtil.logDebug("BadgeScanner_Fragment",
                "Scanned: " + scanned);

        // Store the scanned string.
        SharedPrefsStore.getDefault().putString(
                "pref_scanner_code",
                scanned
        );

        // Close the fragment.
        goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Results are handed to the child scanner only once it has been created.
        if (scannerFragment != null) {
            scannerFragment.onRequestPermissionsResult(requestCode,
                    permissions,
                    grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set text of instructions title.
        TextView instructions = view.findViewById(ResourceIds.instructionsTitle);
        instructions.setText(SemanticsStrings.qrCodeScannerInstructionalTitle());

        Button manualBtn = view.findViewById(ResourceIds.manualEntryButton);
        manualBtn.setOnClickListener((v) -> onManualEntryClicked(v));

        // Clear the most recent scanned string.
        SharedPrefsStore.getDefault().remove("pref_scanner_code");

        // Create the scanner.
        scannerFragment = Product.getInstance().getScannerProvider().createScanner(this);

        // Load the scanner fragment into the frame layout.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Using replace swaps out any scanner already in the container, so a recreated view ends
        // up holding one scanner.
        fragmentTransaction.replace(
                ResourceIds.scannerContainer,
                scannerFragment
        );
        // commit is asynchronous, so the scanner is attached after this method returns.
        fragmentTransaction.commit();
    }
}
