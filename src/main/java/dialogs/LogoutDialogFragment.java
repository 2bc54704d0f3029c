/*
 * Builds a logout confirmation from the fragment's arguments and, on OK, logs the attendee out. In
 * multi-event mode, unless navigation is deferred, it also clears the current database name and
 * relaunches the launch activity.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Loader;
import com.selbero.azimov.services.AttendeeService;

import app.config.SemanticsStrings;
import app.res.StringRes;
import app.util.AndroidUtils;

/**
 * Asks whether to log out; on yes the attendee is logged out, and with "is_multi_event" the
 * event is left and the app starts again at its event picker.
 */
public class LogoutDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments are read as an empty bundle, so both flags default to false and the
        // message to null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean multiEvent = args.getBoolean("is_multi_event", false);
        String message = args.getString("message_text");
        // A caller-supplied "message_text" wins. Otherwise the multi-event flag chooses between
        // the switch-events text and the plain confirmation.
        if (message == null) {
            message = multiEvent ? SemanticsStrings.logoutSwitchEvents() : getString(StringRes.logoutConfirmMessage);
        }
        // Cancel has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.logout)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> logout(multiEvent, args.getBoolean("defer_navigation", false)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void logout(boolean multiEvent, boolean deferNavigation) {
        FragmentActivity activity = getActivity();
        AttendeeService.getInstance().performLogout();
        // Without an activity, or when the caller defers navigation, the logout still happens but
        // the event is not left.
        if (multiEvent && !deferNavigation && activity != null) {
            Product.getInstance().getComponent(AppInfoProvider.class).setCurrentDbName(null);
            AndroidUtils.relaunchActivity(activity, Loader.getLaunchActivityClass());
        }
    }
}
