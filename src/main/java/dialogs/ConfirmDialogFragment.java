/*
 * Shows a confirmation AlertDialog whose texts travel in the fragment's argument Bundle. Builder
 * writes a Bundle with the keys that readArguments reads back in onCreateDialog. Button clicks
 * pass through overridable listener factories, and showIcon decides whether the dialog icon
 * appears.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.ui.DialogLauncher;

import com.selbero.azimov.Controller;

import app.res.DrawableResIds;

/**
 * Confirm dialog utility
 */
public class ConfirmDialogFragment extends  DialogFragment {

	/**
	 * Empty by default, so a dialog with no arguments shows blank texts.
	 */
	String title = "";
	String message = "";
	String negativeText = "";
	String positiveText = "";

	public static class Builder {

		String title;
		String message;
		String negativeText;
		String positiveText;
		int id;

		private String  resolveString(int res) {
			return Controller.getContext().getString(res);
		}

		/**
		 * The result is meant as this fragment's arguments; the key names must match
		 * readArguments. Texts never set are stored as null and read back as "".
		 */
		public Bundle build() {
			final Bundle bundle = new Bundle();

			bundle.putString("args_message", message);
			bundle.putString("args_negative", negativeText);
			bundle.putString("args_positive", positiveText);
			bundle.putString("args_title", title);
			// Index into DialogLauncher.DialogAction values; 0 when no id was given.
			bundle.putInt("args_id", id);
			return bundle;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveRes(int orderRes) {
			this.positiveText = resolveString(orderRes);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}

	/**
	 * Subclasses return false to show the dialog without the icon.
	 */
	protected boolean  showIcon() {
		return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (args != null) {
			readArguments(args);
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, createPositiveListener())
				.setNegativeButton(negativeText, createNegativeListener());

		if (showIcon()) {
			builder.setIcon(DrawableResIds.dialogIcon);
		}

		return builder.create();
	}

	/**
	 * Create the negative action listener
	 */
	protected DialogInterface.OnClickListener  createNegativeListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegativeClick(dialog, which);
			}
		};
	}

	/**
	 * Create positive action listener
	 */
	protected DialogInterface.OnClickListener  createPositiveListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositiveClick(dialog, which);
			}
		};
	}

	/**
	 * Read the dialog arguments
	 */
	protected void readArguments(Bundle args) {
		title = args.getString("args_title", "");
		message = args.getString("args_message", "");
		negativeText = args.getString("args_negative", "");
		positiveText = args.getString("args_positive", "");
		int argId = args.getInt("args_id");
		// The stored id is used as an ordinal, so a value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		DialogLauncher.DialogAction id = DialogLauncher.DialogAction.values()[argId];
	}

	private static void onNegativeClick(DialogInterface dialog, int which) {

	}

	private static void onPositiveClick(DialogInterface dialog, int which) {

	}
}
