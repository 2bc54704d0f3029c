/*
 * Shows a progress bar driven by ProgressListener2 callbacks and closes itself once progress
 * reaches 100 or an error arrives. When no network is available, the view shows a no-network
 * message in place of the bar.
 */
package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.ApiSupport;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.interfaces.ProgressListener2;

/**
 * Dialog fragment that shows a simple progress bar updated through progress callbacks
 *
 */
public class ProgressDialogFragment extends DialogFragment implements ProgressListener2 {

	private ProgressBar progressBar;

	@Override
	public void onError(String message) {

		// Dismisses only once a view exists; an error that arrives earlier leaves the dialog open.
		if (getView() != null) {
			dismiss();
		}

	}

	@Override
	public void onProgress(int progress) {
		progressBar.setProgress(progress);

		// Any value of 100 or more counts as done; for example, 100 both fills the bar and closes
		// the dialog.
		if (progress >= 100) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE ,0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.progressDialog, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressBar = (ProgressBar) view.findViewById(ResourceIds.progressBar);

		// The bar is hidden but still kept in progressBar, so later updates go to an invisible
		// bar.
		if (!ApiSupport.isNetworkAvailable()) {
			((TextView) view.findViewById(ResourceIds.progressMessage)).setText(StringRes.noNetwork);
			view.findViewById(ResourceIds.progressBar).setVisibility(View.GONE);
		}
	}
}
