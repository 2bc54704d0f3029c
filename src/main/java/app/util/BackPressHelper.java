package app.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;

import app.res.BoolRes;

/**
 * Handles the back press.
 */
public class BackPressHelper {
    /**
     * Pull detail view from the back stack, or finish when it is empty.
     */
    public static void handleBack(final FragmentActivity activity) {
        // Tablets use the activity's own back handling; only other devices run the branch below.
        if (isTablet()) {
            activity.onBackPressed();
        } else {
            final FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    /**
     * Is this device a tablet device?
     */
    public static boolean isTablet() {
        // This is read from a boolean resource on every call; nothing is cached.
        return Controller.getContext().getResources().getBoolean(BoolRes.isTablet);
    }
}
