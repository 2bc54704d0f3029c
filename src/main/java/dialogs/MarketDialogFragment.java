/*
 * Asks the user to rate the app. The positive button opens the market page through
 * AndroidUtils.rateApp, showing an opening message with a trailing ellipsis, and the cancel button
 * only closes the dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.model.SharedPrefsStore;

import app.util.AndroidUtils;

import app.res.StringRes;

import app.config.SemanticsStrings;

/**
 * Market dialog fragment offering to open the app's market page
 *
 */
public class MarketDialogFragment extends DialogFragment {



	public MarketDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();

		return new AlertDialog.Builder(activity)
		.setMessage(SemanticsStrings.rateThisApp())
		.setPositiveButton(StringRes.rateApp, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AndroidUtils.rateApp(activity, activity.getString(StringRes.openingMarket) + "...");
				// Stored after the market launch as the default SharedPrefsStore's boolean
				// market_opened.
				SharedPrefsStore.getDefault().putBoolean("market_opened", true);
			}
		}).setNegativeButton(StringRes.cancel, null).create();
	}

}
