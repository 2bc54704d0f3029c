package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.res.StringRes;

/**
 * Asks how to change the profile picture: take a photo, choose one from the gallery, or reset it.
 * The choice goes to the target fragment as a result of its request code: 644 for the camera,
 * 24525 for the gallery, 734 for a reset.
 */
public class FeedbackDialog extends DialogFragment {

    private static final int[] RESULTS = {644, 24525, 734};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options = {
                getString(StringRes.takePhoto),
                getString(StringRes.choosePhoto),
                getString(StringRes.resetPhoto)
        };
        return new AlertDialog.Builder(getActivity())
                .setItems(options, (dialog, which) -> {
                    Fragment target = getTargetFragment();
                    if (target != null) {
                        target.onActivityResult(getTargetRequestCode(), RESULTS[which], null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
