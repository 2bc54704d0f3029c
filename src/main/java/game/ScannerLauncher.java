package game;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.config.SemanticsStrings;
import app.events2.Nav;
import app.permissions.PermissionRequester;
import app.res.StringRes;
import app.util.ReplaceInfoUtil;

/**
 * Starts the ways of entering a game code: the barcode scanner screen (which leaves the code in the
 * "pref_scanner_code" preference for the game screen to read on resume), after the camera permission, or a dialog
 * where the code is typed in.
 */
public class ScannerLauncher {

    /**
     * The request code whose permission result the game screens hand back to openScanner.
     */
    static final int REQUEST_CAMERA = 8;

    /**
     * Opens the scanner when the camera may be used, else asks the fragment for the permission.
     */
    public void requestScan(Context context, PermissionRequester cameraPermission, Fragment fragment) {
        if (cameraPermission.allGranted()) {
            openScanner();
        } else {
            cameraPermission.requestWithMessageRes(StringRes.cameraPermissionRationale, fragment, REQUEST_CAMERA);
        }
    }

    public void openScanner() {
        ReplaceInfoUtil.postInfo(new Nav("/barcode_scanner"));
    }

    public void openManualEntry(Context context) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(context)
                .setMessage(SemanticsStrings.gameAddScanMessage())
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String code = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        new QrCodeHandler().handle(code);
                    }
                })
                .show();
    }
}
