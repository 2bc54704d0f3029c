/*
 * Shows a message as a DismissibleCardView in the bottom alert holder of the fragment's view. The
 * card's action listener calls the callback with true.
 */
package app.permissions;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.DismissibleCardView;

import app.util.ViewUtil;

public class SnackbarPresenter {

    public interface Callback {
        void onResult(boolean positive);
    }

    public void show(String message, Fragment fragment, final Callback callback) {
        // Needs fragment.getView(), so call this only while the fragment's view exists.
        RelativeLayout rootView = ViewUtil.findBottomAlertHolder(fragment.getView());
        DismissibleCardView cardView = DismissibleCardView.show(rootView, message, fragment.getActivity());
        cardView
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onResult(true);
                    }
                }).dismiss();
    }
}
