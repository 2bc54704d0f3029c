/*
 * Lists the apps that accept plain-text ACTION_SEND, sorted by display name, and starts the chosen
 * one with share text. The list is queried in onCreate and handed to an AppChooserAdapter in
 * onViewCreated. A click builds the send intent by package: one package gets text only, SMS
 * packages are sent to the default SMS app, and others get text plus a subject. Empty share text
 * is replaced by a default that names the app and its package.
 */
package dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.Collections;
import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.Settings;
import app.res.StringRes;

import app.config.ShareStrings;

import app.ui.adapters.AppChooserAdapter;

@Deprecated
public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * Filled in onCreate, which runs before onViewCreated builds the adapter from it.
	 */
	private List<ResolveInfo> shareTargets;

	/**
	 * Resolve the share text, falling back to a default text naming the app
	 *
	 * @param text
	 * @return
	 */
	private String resolveShareText(String text) {
		String appName;
		String shareText = text;

		// Non-empty text is returned unchanged; only null or empty text triggers the fallback.
		if (TextUtils.isEmpty(shareText)) {
			appName = getString(getActivity().getApplicationInfo().labelRes);
			shareText = String.format(getString(StringRes.defaultShareText), appName, getActivity().getPackageName());
		}

		return shareText;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dlg = super.onCreateDialog(savedInstanceState);
		// The title is set on the default dialog built by the base class, so the inflated layout
		// supplies only the body.
		dlg.setTitle(StringRes.shareTitle);

		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/plain");

		// MATCH_DEFAULT_ONLY keeps only activities that accept a send intent without naming the
		// component.
		PackageManager pm = getActivity().getPackageManager();

		// Query the apps that can share plain text
		shareTargets = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

		// Sort the results
		Collections.sort(shareTargets, new ResolveInfo.DisplayNameComparator(pm));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(LayoutIds.shareDialog, container);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is a ResolveInfo because the adapter is built from shareTargets.
		final ResolveInfo apInfo = (ResolveInfo) parent
				.getItemAtPosition(position);

		final String packageName = apInfo.activityInfo.packageName;
		final ComponentName componentName = new ComponentName(
				packageName,
				apInfo.activityInfo.name);

		// The picked component is started directly with a send action, carrying the share
		// text as extras.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(componentName);

		// This package gets the text extra only, with no subject.
		if ("com.twitter.android".equalsIgnoreCase(packageName)) {
			// Twitter posting
			intent.putExtra(
					Intent.EXTRA_TEXT,
					resolveShareText(Settings.expandPlaceholders(ShareStrings.twitterShareText())));

			startActivity(intent);
		} else if (packageName.contains("com.android.mms")) {
			String smsText = resolveShareText(Settings.expandPlaceholders(ShareStrings.shareText()));

			String defaultSMSPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

			Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
			smsIntent.setType("text/plain");

			smsIntent.putExtra("android.intent.extra.TEXT", smsText);

			if (defaultSMSPackageName != null) {
				smsIntent.setPackage(defaultSMSPackageName);
			}

			startActivity(smsIntent);
		} else {
			// All other apps get both the expanded text and a subject on the intent aimed at the
			// chosen component.
			String subjectText = Settings.expandPlaceholders(ShareStrings.shareSubject());

			intent.putExtra(
					Intent.EXTRA_TEXT,
					resolveShareText(Settings
							.expandPlaceholders(ShareStrings.shareText())));
			intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

			startActivity(intent);
		}

		// Close the dialog
		dismiss();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final ListView listView = (ListView) view
				.findViewById(ResourceIds.shareList);

		listView.setOnItemClickListener(this);
		// The adapter uses the list gathered in onCreate and the package manager to show each
		// target.
		listView.setAdapter(new AppChooserAdapter(shareTargets, getActivity().getPackageManager()));
	}

}
