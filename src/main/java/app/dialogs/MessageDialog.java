package app.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows a message beside a spinning progress wheel while work goes on.
 */
public class MessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        Bundle args = getArguments();
        dialog.setMessage(args != null ? args.getString("message", "") : "");
        dialog.setIndeterminate(true);
        return dialog;
    }
}
