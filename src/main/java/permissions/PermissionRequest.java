package permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime permission that a settings row needs, asked for with an explaining dialog and a
 * dialog when it is denied. The request code tells which: 1010 for notifications (push), 1011 for
 * location.
 */
public class PermissionRequest {

    public static final int PUSH = 1010;
    public static final int LOCATION = 1011;

    private final int requestCode;
    private final String title;
    private final String message;
    private final String deniedTitle;
    private final String deniedMessage;
    private final String[] permissions;

    public PermissionRequest(int requestCode, String title, String message, String deniedTitle, String deniedMessage) {
        this.requestCode = requestCode;
        this.title = title;
        this.message = message;
        this.deniedTitle = deniedTitle;
        this.deniedMessage = deniedMessage;
        List<String> needed = new ArrayList<>();
        if (requestCode == PUSH && Build.VERSION.SDK_INT >= 33) {
            needed.add(Manifest.permission.POST_NOTIFICATIONS);
        } else if (requestCode == LOCATION) {
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        this.permissions = needed.toArray(new String[0]);
    }

    /**
     * Asks for the given permissions, whatever the request code (the intro's beacon page: 1010 for location).
     */
    public PermissionRequest(int requestCode, String[] permissions, String title, String message, String deniedTitle, String deniedMessage) {
        this.requestCode = requestCode;
        this.title = title;
        this.message = message;
        this.deniedTitle = deniedTitle;
        this.deniedMessage = deniedMessage;
        this.permissions = permissions;
    }

    public boolean isGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Controller.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permission is already granted; otherwise explains it and asks for it, and the
     * answer comes to the fragment's onRequestPermissionsResult.
     */
    public boolean requestIfNeeded(Fragment fragment) {
        if (isGranted()) {
            return true;
        }
        new AlertDialog.Builder(fragment.requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> fragment.requestPermissions(permissions, requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return false;
    }

    /**
     * Null when the result is for another request; else whether it was granted, telling the user
     * when it was not.
     */
    public Boolean handleResult(Fragment fragment, int code, int[] results) {
        if (code != requestCode) {
            return null;
        }
        boolean granted = results.length > 0;
        for (int result : results) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted && fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(deniedTitle)
                    .setMessage(deniedMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return granted;
    }
}
