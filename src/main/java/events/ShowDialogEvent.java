package events;

import androidx.fragment.app.DialogFragment;

/**
 * Posted on the event bus to have the showing activity attach a dialog under a fragment tag.
 */
public class ShowDialogEvent {

    public final DialogFragment dialog;
    public final String tag;

    public ShowDialogEvent(DialogFragment dialog, String tag) {
        this.dialog = dialog;
        this.tag = tag;
    }
}
