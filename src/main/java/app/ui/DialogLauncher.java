/*
 * Lets any code request a dialog without holding a fragment manager. Static builders create the
 * dialog, post it on the event bus and return it; a DialogLauncher registered for a resumed
 * activity receives the event and shows the dialog with that activity's support fragment manager.
 * Registration and unregistration run on the main thread.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import bus.EventBus;
import app.navigation.LazyItem;
import dialogs.LogoutDialogFragment;
import app.dialogs.MessageDialog;
import events.ShowDialogEvent;
import app.util.AndroidUtils;

import com.squareup.otto.Subscribe;

public class DialogLauncher implements LazyItem {

    public enum DialogAction {NO_ACTION, action}

    private volatile FragmentActivity fragmentManager;

    public DialogLauncher(final FragmentActivity activity) {
        this.fragmentManager = activity;
    }

    /**
     * The arguments carry the message under "message" and the default action under the
     * DialogAction class name as key.
     */
    public static MessageDialog createMessageDialog(final String message, final int defaultAction) {
        final MessageDialog dialog = new MessageDialog();
        final Bundle b = new Bundle();
        b.putString("message", message);
        b.putInt(DialogAction.class.getName(), defaultAction);
        dialog.setArguments(b);
        return dialog;
    }

    private void registerBus() {
        EventBus.register(this);
    }

    private void unregisterBus() {
        EventBus.unregister(this);
    }

    @Override
    public void onPause() {
        AndroidUtils.runOnMainThread(this::unregisterBus);
    }

    @Override
    public void onResume() {
        AndroidUtils.runOnMainThread(this::registerBus);
    }

    public static DialogFragment createLoadingDialog() {
        // A loading dialog is a message dialog with empty text and action 0, posted under the tag
        // "loading".
        return showLoadingDialog("", 0);
    }

    public static MessageDialog showLoadingDialog(final String txt,
                                                final int action) {
        final MessageDialog dialog = DialogLauncher.createMessageDialog(txt, action);

        EventBus.post(new ShowDialogEvent(dialog, "loading"));
        return dialog;
    }

    public static DialogFragment createLogoutDialog(boolean showAsMultiEvent) {
        return buildLogoutDialog(showAsMultiEvent, null, false);
    }

    public static DialogFragment buildLogoutDialog(boolean showAsMultiEvent, String messageText, boolean deferNavigation) {
        final LogoutDialogFragment dialog = new LogoutDialogFragment();
        final Bundle b = new Bundle();
        
        if (showAsMultiEvent) {
            b.putBoolean("is_multi_event", true);
        }
        if (messageText != null) {
            b.putString("message_text", messageText);
        }
        if (deferNavigation) {
            b.putBoolean("defer_navigation", true);
        }
        
        // Arguments are attached only when a flag or a message was given; with all defaults the
        // dialog has none.
        if (!b.isEmpty()) {
            dialog.setArguments(b);
        }
        EventBus.post(new ShowDialogEvent(dialog, "logout"));
        return dialog;
    }

    /**
     * Otto chooses a subscriber by parameter type, so this one handles a LogoutDialogFragment
     * posted directly, while ShowDialogEvent posts go to the overload below.
     */
    @Subscribe
    public void onAttachDialog(LogoutDialogFragment dialog) {
        dialog.show(fragmentManager.getSupportFragmentManager(), "logout");
    }

    @Subscribe
    public void onAttachDialog(ShowDialogEvent event) {
        event.dialog.show(fragmentManager.getSupportFragmentManager(), event.tag);
    }


}
