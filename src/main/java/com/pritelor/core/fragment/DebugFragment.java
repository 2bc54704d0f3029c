/*
 * Builds a developer screen entirely in code: onCreateView stacks switches, action buttons and
 * read-only text sections into a vertical LinearLayout inside a ScrollView. Each switch reads its
 * starting state from the DebugSettings singleton and writes changes back through a small handler.
 * Turning Debug Mode off resets the other flags and relaunches the process one second later. The
 * text sections come from AppInfo, Product module versions, SyncPrefs keyed by the event code, and
 * the user role store. When FeatureToggle is off, onViewCreated hides the view and shows
 * PasswordDialogFragment; a correct entry calls back into onActivityResult with result code 21342,
 * which makes the view visible again.
 */
package com.pritelor.core.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.Product;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Theme;

import app.core.SyncPrefs;

import app.util.AndroidUtils;
import app.util.FeatureToggle;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;
import app.util.SqliteDb;

import app.fragments.BaseFragment;

import toast.Analytics;
import toast.ToastBuilder;

import usermodel.ListItem;
import usermodel.SqliteUserStorage;

import app.extensions.FlowExtensionsKt;

import java.time.Duration;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import app.event.data.EventDto;

import app.data2.DatabaseManager;

import app.events2.Nav;

import app.res.ColorResIds;
import app.res.StringRes;

import app.dbsetup.AppModule;

import app.product.core.ProductModule;

/**
 * Every label on this screen is a literal English string set in code, which is why the SetTextI18n
 * lint warning is suppressed.
 */
@SuppressLint("SetTextI18n")
public class DebugFragment extends BaseFragment {

	/**
	 * Holds the last URL confirmed in the custom URL dialog, so the next dialog opens prefilled
	 * with it. The field is not saved, so the value is lost when the fragment instance is
	 * recreated.
	 */
	private String customUrl = "";
	/**
	 * Holds the root view, stored by onViewCreated so that onActivityResult can unhide it. It is
	 * null until the view exists.
	 */
	private View contentView;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code sent by the password dialog once the right password was entered
		if (resultCode == 21342) {
			// Only the visibility changes here. requestCode and data are ignored, so any result
			// that carries this code reveals the screen.
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Password prompt built around a single EditText. It keeps no state of its own and reports
	 * success only through its target fragment, which onViewCreated sets.
	 */
	public static final class PasswordDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final EditText editText = new EditText(getContext());
			// Forces black text instead of the theme's text colour.
			editText.setTextColor(Color.BLACK);

			return new AlertDialog.Builder(getActivity())
				       .setView(editText)
				       .setPositiveButton(StringRes.ok, (dialog, which) -> {
					       String password = editText.getText().toString();

					       // Success requires an exact, case-sensitive match. Any other input just
					       // lets the positive button close the dialog without notifying anyone.
					       if (password.equals("DEBUG_PASSWORD")) {
						       // The target is null if the dialog was shown without
						       // setTargetFragment; in that case even a correct password does
						       // nothing.
						       Fragment targetFragment = getTargetFragment();
						       if (targetFragment != null) {
							       // Passes request code 0 rather than the 1 given to
							       // setTargetFragment. This works because
							       // DebugFragment.onActivityResult looks only at the result code.
							       targetFragment.onActivityResult(0, 21342, null);
						       }
					       }

				       })
				       .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
				       .create();
		}
	}

	/**
	 * Writes the switch state straight to DebugSettings, with no restart and no other side effect.
	 */
	private static void onSslPinningToggled(CompoundButton buttonView, boolean isChecked) {
		DebugSettings.getInstance().setDebugDisableSslPinning(isChecked);
	}

	/**
	 * Renders one role row as "name: value". addUserRoles applies it to each row before joining
	 * the rows.
	 */
	private static String formatKeyValue(ListItem i) {
		return i.getName() + ": " + i.getValue();
	}

	/**
	 * Joins the rows with newlines and no trailing newline. An empty list gives an empty string.
	 */
	private static String joinLines(List<String> lines) {
		return TextUtils.join("\n", lines);
	}

	/**
	 * Relaunches the whole process through ProcessPhoenix, using this app's own launcher activity.
	 * buildLaunchIntent throws if no such activity is found.
	 */
	private static void restartProcess() {
		Context context = Controller.getAppContext();
		ProcessPhoenix.triggerRebirth(context, buildLaunchIntent(context));
	}

	/**
	 * All the add*Switch methods follow the same pattern. A null textColor keeps the widget's
	 * default colour. The checked state is set before the listener is attached, so setting it does
	 * not fire the handler or write the value back.
	 */
	private void addInstantSyncSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Enable instant sync to Analytics");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}
		toggle.setChecked(DebugSettings.getInstance().isAnalyticsInstantSync());
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onInstantSyncToggled(buttonView, isChecked));
		root.addView(toggle, params);
	}

	@SuppressLint("CheckResult")
	private void addClearDbVersionButton(LinearLayout root) {
		Button clearDbVersionButton = new Button(root.getContext());
		// The click runs clearDbVersion on the click's thread, including its blocking wait.
		clearDbVersionButton.setOnClickListener(v -> clearDbVersion(v));
		clearDbVersionButton.setText("Clear DB Version");
		root.addView(clearDbVersionButton);
	}

	private void addComingSoonSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Show Coming Soon Events");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}
		toggle.setChecked(DebugSettings.getInstance().isShowComingSoonEvents());
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onComingSoonToggled(buttonView, isChecked));
		root.addView(toggle, params);
	}

	/**
	 * Assembles one tab-indented text block in this order: fixed device and app fields, optional
	 * fields that are skipped when empty, a Modules list, and then AppInfo and its event, each
	 * taken apart from its toString output.
	 */
	private void addConfigurationInfo(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {

		TextView configLabel = new TextView(context);
		configLabel.setText("Configuration");
		if (textColor != null) {
			configLabel.setTextColor(textColor);
		}
		root.addView(configLabel, params);

		TextView configInfo = new TextView(context);
		AppInfoProvider appInfoProvider = Product.getInstance().getComponent(AppInfoProvider.class);
		// A fresh AppInfo is created here, and each of the other info sections creates its own.
		AppInfo info = appInfoProvider.createAppInfo();

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder
			.append("\t")
			.append("Device: ")
			.append(info.getDeviceManufacturer())
			.append(" ")
			.append(info.getDeviceModel())
			.append(" ")
			.append(info.getDeviceName())
			.append("\n");

		stringBuilder
			.append("\t")
			.append("OS: ")
			.append(info.getOsVersion())
			.append("\n");

		stringBuilder
			.append("\t")
			.append("Event Code: ")
			.append(info.getEventCode())
			.append("\n");

		stringBuilder
			.append("\t")
			.append("App Code: ")
			.append(info.getAppCode())
			.append("\n");

		stringBuilder
			.append("\t")
			.append("Cluster Group: ")
			.append(info.getClusterGroup())
			.append("\n");


		stringBuilder
			.append("\t")
			.append("Eventbase Product Version: ")
			.append(info.getProductVersion())
			.append("\n");

		stringBuilder
			.append("\t")
			.append("App Version: ")
			.append(info.getAppVersion())
			.append("\n");

		String dbVersionString = Integer.toString(info.getScheduleDbVersion());

		if (AndroidUtils.hasText(dbVersionString)) {
			stringBuilder
				.append("\t")
				.append("Schedule DB Version: ")
				.append(dbVersionString)
				.append("\n");
		}

		String attendeeDb = info.getAttendeeDbVersion();
		if (AndroidUtils.hasText(attendeeDb)) {
			stringBuilder
				.append("\t")
				.append("Attendee DB Version: ")
				.append(attendeeDb)
				.append("\n");
		}

		// The Push Token row is appended only when the value is non-null and non-empty, so a
		// missing value leaves no blank row.
		String pushToken = Product.getInstance().getComponent(ProductModule.class).getNotificationModule().getTitle();

		if (pushToken != null && pushToken.length() > 0) {
			stringBuilder
				.append("\t")
				.append("Push Token: ")
				.append(pushToken)
				.append("\n");
		}

		// The cache folder follows the same rule: the row is omitted when the path is null or
		// empty.
		String cachePath = ModelSetup.getCachePath(context);
		if (cachePath != null && cachePath.length() > 0) {
			stringBuilder
				.append("\t")
				.append("Cache folder: ")
				.append(cachePath)
				.append("\n");
		}

		stringBuilder
			.append("\n")
			.append("Modules")
			.append("\n");

		// Writes one line per module as "name (version)", in the map's own iteration order.
		for (Map.Entry<String, String> entry : Product.getInstance().getModuleVersions().entrySet()) {
			stringBuilder
				.append("\t")
				.append(entry.getKey())
				.append(" (")
				.append(entry.getValue())
				.append(")")
				.append("\n");
		}

		// Example: "AppInfo(eventCode=abc, appCode=x, event=EventDTO(...))" is cut before the
		// event, becoming "AppInfo(eventCode=abc, appCode=x, ". Dropping the prefix and splitting
		// on ", " then gives ["eventCode=abc", "appCode=x"]. split discards trailing empty
		// strings, so the leftover ", " produces no empty entry.
		String[] parts = info.toString().split("event=EventDTO")[0].replace("AppInfo(", "").replaceAll("\\)$", "").split(", ");

		stringBuilder
			.append("\n")
			.append("App Info")
			.append("\n");

		for (String part : parts) {
			// Because the split stops at the first '=', a part with no '=' yields one element and
			// a null value.
			String[] keyValue = part.split("=", 2); // Limit to 2 parts
			String key = keyValue[0];
			// Upper-cases only the first character, so eventCode becomes EventCode and the rest of
			// the key is unchanged.
			key = key.substring(0, 1).toUpperCase() + key.substring(1);
			String value = keyValue.length == 2 ? keyValue[1] : null;

			stringBuilder
				.append("\t")
				.append(key)
				.append(": ");

			// A null value, or the literal text "null", prints as a bare key. The row is kept, so
			// a missing field stays visible.
			if (AndroidUtils.hasText(value) && !value.equals("null")) {
				stringBuilder
					.append(value);
			}

			stringBuilder
				.append("\n");

		}

		// The Event Info section is appended only when the AppInfo carries an event.
		EventDto e = info.getEvent();
		if (e != null) {
			stringBuilder
				.append("\n")
				.append("Event Info")
				.append("\n");

			// Uses the same key/value parsing as the App Info section. Here the whole EventDTO
			// string is used, and the \)$ replacement strips its final parenthesis.
			parts = e.toString().replace("EventDTO(", "").replaceAll("\\)$", "").split(", ");
			for (String part : parts) {
				String[] keyValue = part.split("=", 2); // Limit to 2 parts
				String key = keyValue[0];
				key = key.substring(0, 1).toUpperCase() + key.substring(1);
				String value = keyValue.length == 2 ? keyValue[1] : null;

				stringBuilder
					.append("\t")
					.append(key)
					.append(": ");

				if (AndroidUtils.hasText(value) && !value.equals("null")) {
					stringBuilder
						.append(value);
				}

				stringBuilder
					.append("\n");

			}
		}

		configInfo.setText(stringBuilder.toString());
		if (textColor != null) {
			configInfo.setTextColor(textColor);
		}

		// Applies 4dp of padding on all sides, converted to pixels for the current screen density.
		int padding = AndroidUtils.dipToPixels(4);
		configInfo.setPadding(padding, padding, padding, padding);

		root.addView(configInfo, params);
	}

	private void addCrashButton(LinearLayout root) {
		Button crashButton = new Button(root.getContext());
		// The click goes to crashApp, which throws deliberately.
		crashButton.setOnClickListener(v -> crashApp(v));
		crashButton.setText("Crash!");
		root.addView(crashButton);
	}

	private void addMinBuildVersionSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Disable \"Minimum Android Build Version\" restriction");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}
		// The switch reads and writes DebugSettings' db-version-check flag.
		toggle.setChecked(DebugSettings.getInstance().isDebugDisableDbVersionCheck());
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onMinBuildVersionToggled(buttonView, isChecked));
		root.addView(toggle, params);
	}

	private void addDebugModeSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Debug Mode");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}
		toggle.setChecked(DebugSettings.getInstance().isDebugMode());
		// Uses an instance method reference rather than a static handler because turning the mode
		// off has to call restartApp.
		toggle.setOnCheckedChangeListener(this::onDebugModeToggled);
		root.addView(toggle, params);
	}

	private void addCustomUrlButton(LinearLayout root) {
		Button customUrlButton = new Button(root.getContext());
		customUrlButton.setText(StringRes.openUrl);
		customUrlButton.setOnClickListener(v -> showCustomUrlDialog(v));
		// Gives the button an explicit MATCH_PARENT width so it spans the column.
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		root.addView(customUrlButton, buttonLayoutParams);
	}

	private void addHiddenFeedbackSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Show hidden feedback");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}

		toggle.setChecked(DebugSettings.getInstance().isShowHiddenFeedback());
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onHiddenFeedbackToggled(buttonView, isChecked));

		root.addView(toggle, params);
	}

	private void addSslPinningSwitch(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		SwitchCompat toggle = new SwitchCompat(context);
		toggle.setText("Disable SSL Pinning");
		if (textColor != null) {
			toggle.setTextColor(textColor);
		}
		toggle.setChecked(DebugSettings.getInstance().isDebugDisableSslPinning());
		toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSslPinningToggled(buttonView, isChecked));
		root.addView(toggle, params);
	}

	private void addSyncUserData(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {

		try {
			AppInfo appInfo = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

			// The default "{}" makes a missing entry display as an empty object instead of failing
			// to parse.
			final String jsonStr = SyncPrefs.getPrefs(appInfo.getEventCode()).getString("Sync_user_full_data", "{}");

			// Parsing happens before any view is added, so malformed JSON leaves out both the
			// label and the data; only the exception message is logged.
			final JSONObject jsonObject = new JSONObject(jsonStr);

			TextView userInfo = new TextView(getContext());
			userInfo.setText("Data:");
			if (textColor != null) {
				userInfo.setTextColor(textColor);
			}
			root.addView(userInfo, params);

			TextView userData = new TextView(context);
			// toString(4) pretty-prints the JSON with four-space indentation.
			userData.setText(jsonObject.toString(4));
			int padding = AndroidUtils.dipToPixels(4);
			userData.setPadding(padding, padding, padding, padding);

			if (textColor != null) {
				userData.setTextColor(textColor);
			}
			root.addView(userData, params);
		} catch (JSONException e) {
			LogUtil.log("DebugFragment", e.getMessage());
		}

	}

	private void addUserInfo(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		AppInfo appInfo = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

		// Every lookup uses the current event code. Missing strings show as empty and a missing
		// expiry shows as 0.
		final String username = SyncPrefs.getPrefs(appInfo.getEventCode()).getString("Sync_username", "");
		final String accessToken = SyncPrefs.getPrefs(appInfo.getEventCode()).getString("Sync_token", "");
		final String refreshToken = SyncPrefs.getPrefs(appInfo.getEventCode()).getString("Sync_refresh_token", "");
		final long tokenExpiry = SyncPrefs.getPrefs(appInfo.getEventCode()).getLong("Sync_token_expires", 0L);

		TextView userInfo = new TextView(getContext());
		userInfo.setText("User Info:");
		if (textColor != null) {
			userInfo.setTextColor(textColor);
		}
		root.addView(userInfo, params);

		TextView userData = new TextView(context);
		// The expiry is printed as the raw stored long through %s, with no conversion to a date.
		userData.setText(String.format(
			"Username: %s\nAccess Token: %s\nRefresh Token: %s\nToken Expiry: %s",
			username, accessToken, refreshToken, tokenExpiry));
		int padding = AndroidUtils.dipToPixels(4);
		userData.setPadding(padding, padding, padding, padding);

		if (textColor != null) {
			userData.setTextColor(textColor);
		}
		root.addView(userData, params);
	}

	private void addUserPermissions(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		try {
			AppInfo appInfo = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();
			final String permStr = SyncPrefs.getPrefs(appInfo.getEventCode()).getString("Sync_user_permissions", "{}");

			// Follows the same rule as the user data section: a parse failure omits both views,
			// and the default "{}" shows an empty object.
			final JSONObject jsonObject = new JSONObject(permStr);

			TextView userInfo = new TextView(getContext());
			userInfo.setText("User Permissions:");
			if (textColor != null) {
				userInfo.setTextColor(textColor);
			}
			root.addView(userInfo, params);

			TextView userData = new TextView(context);
			userData.setText("Permissions: \n" + jsonObject.toString(4));
			int padding = AndroidUtils.dipToPixels(4);
			userData.setPadding(padding, padding, padding, padding);

			if (textColor != null) {
				userData.setTextColor(textColor);
			}
			root.addView(userData, params);
		} catch (JSONException e) {
			LogUtil.log("DebugFragment", e.getMessage());
		}
	}

	private void addUserRoles(LinearLayout root, Context context, Integer textColor, LinearLayout.LayoutParams params) {
		try {
			// Maps each role row to "name: value", collects the rows into a list and joins them
			// with newlines. The calling thread blocks until the query completes. When there are
			// no roles, the section shows an empty text.
			String mRoles = new SqliteUserStorage(DatabaseManager.getInstance()
				.getWritableDatabase())
				.getRoles()
				.map(DebugFragment::formatKeyValue)
				.toList()
				.map(DebugFragment::joinLines)
				.blockingGet();

			TextView userInfo = new TextView(getContext());
			userInfo.setText("User Roles:");
			if (textColor != null) {
				userInfo.setTextColor(textColor);
			}
			root.addView(userInfo, params);

			TextView userData = new TextView(context);
			userData.setText(mRoles);
			int padding = AndroidUtils.dipToPixels(4);
			userData.setPadding(padding, padding, padding, padding);

			if (textColor != null) {
				userData.setTextColor(textColor);
			}
			root.addView(userData, params);
		} catch (Throwable ignored) {
		}
	}

	private void restartApp() {
		// Shows a short message, then clears five DebugSettings flags so the relaunched process
		// starts with them off. Debug mode itself is not touched here; the caller has already set
		// it.
		Analytics.builder().setMessage("Restarting App").setDuration(ToastBuilder.ToastDuration.SHORT).show();

		DebugSettings.getInstance().setShowComingSoonEvents(false);
		DebugSettings.getInstance().setDebugDisableSslPinning(false);
		DebugSettings.getInstance().setDebugDisableDbVersionCheck(false);
		DebugSettings.getInstance().setShowHiddenFeedback(false);
		DebugSettings.getInstance().setAnalyticsInstantSync(false);

		// The relaunch runs 1000 ms later on the main looper rather than immediately.
		new Handler(Looper.getMainLooper()).postDelayed(DebugFragment::restartProcess, 1000);
	}

	private static Intent buildLaunchIntent(Context context) {
		// Resolves the first launcher activity that belongs to this package. NEW_TASK together
		// with CLEAR_TASK starts it in a fresh task.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		final String packageName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		for (ResolveInfo app : pm.queryIntentActivities(intent, 0)) {
			ActivityInfo activity = app.activityInfo;
			if (activity.packageName.equals(packageName)) {
				intent.setComponent(new ComponentName(packageName, activity.name));
				return intent;
			}
		}

		// Reached only when none of the resolved launcher activities belongs to this package.
		throw new IllegalStateException("Unable to determine default activity for "
			+ packageName + ". Does an activity specify the DEFAULT category in its intent filter?");
	}

	private static void onInstantSyncToggled(CompoundButton buttonView, boolean isChecked) {
		DebugSettings.getInstance().setAnalyticsInstantSync(isChecked);
	}

	/**
	 * Predicate for the filter in clearDbVersion: it returns true while the data source reports no
	 * value.
	 */
	private static boolean isOptionalEmpty(Optional<?> o) {
		return !o.isPresent();
	}

	/**
	 * Resets the stored schedule DB version and then forces a resync. The current DB name is
	 * cleared, the code waits until the offline store reports no data source, the name is restored
	 * and a sync is scheduled.
	 */
	private static void clearDbVersion(View view) {
		ContentValues cv = new ContentValues();
		cv.put("db_version", 1);

		SqliteDb db = DatabaseHelper.getDatabase();
		if (db != null) {
			SQLiteDatabase dbNative = db.getDatabase();
			if (dbNative != null) {
				// The null where clause updates every row of the info table to db_version 1. The
				// step is skipped quietly if either database handle is null.
				dbNative.update("info", cv, null, null);
			}
		}

		AppModule appModule = Product.getInstance().getComponent(AppModule.class);
		AppInfoProvider infoProvider = Product.getInstance().getComponent(AppInfoProvider.class);

		// The name is captured before it is cleared, so the same value can be restored afterwards.
		final String dbName = infoProvider.createAppInfo().getEventCode();
		infoProvider.setCurrentDbName(null);

		// blockingFirst holds the calling thread until an empty Optional is emitted. Only then is
		// the name restored.
		FlowExtensionsKt.toOptionalObservable(appModule.createOfflineStore().observeDataSource())
			.filter(DebugFragment::isOptionalEmpty)
			.blockingFirst();

		infoProvider.setCurrentDbName(dbName);
		// Duration.ZERO schedules the sync with no delay.
		appModule.createSyncService().schedule(Duration.ZERO);
	}

	private static void onComingSoonToggled(CompoundButton buttonView, boolean isChecked) {
		DebugSettings.getInstance().setShowComingSoonEvents(isChecked);
	}

	private static void crashApp(View view) {
		// Nothing catches this exception thrown from the click listener, so the app crashes.
		throw new IllegalStateException("Crashed!");
	}

	private static void onMinBuildVersionToggled(CompoundButton buttonView, boolean isChecked) {
		DebugSettings.getInstance().setDebugDisableDbVersionCheck(isChecked);
	}

	private void onDebugModeToggled(CompoundButton buttonView, boolean isChecked) {
		// Turning the mode on only stores the flag. Turning it off also resets the other flags and
		// relaunches the app.
		DebugSettings.getInstance().setDebugMode(isChecked);
		if (!isChecked) {
			restartApp();
		}
	}

	private void onCustomUrlConfirmed(EditText editText, DialogInterface dialog, int which) {
		// Stores the text so the next dialog starts with it, then posts a Nav for the parsed Uri.
		// Uri.parse does not validate its input, so any text, even empty, is posted.
		customUrl = String.valueOf(editText.getText());
		Uri uri = Uri.parse(customUrl);
		ReplaceInfoUtil.postInfo(new Nav(uri));
	}

	private static void onDialogCancelled(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void showCustomUrlDialog(View v) {
		final EditText editText = new EditText(getContext());
		editText.setTextColor(Color.BLACK);
		// Prefills the field with the last confirmed URL, which is empty on first use.
		editText.setText(customUrl);

		new AlertDialog.Builder(getActivity())
			.setView(editText)
			.setPositiveButton(StringRes.ok, (dialog, which) -> {
				onCustomUrlConfirmed(editText, dialog, which);
			})
			.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
				onDialogCancelled(dialog, which);
			})
			.create()
			.show();
	}

	private static void onHiddenFeedbackToggled(CompoundButton buttonView, boolean isChecked) {
		DebugSettings.getInstance().setShowHiddenFeedback(isChecked);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableEventBus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view on this screen is built in code with the activity as its context; no layout
		// is inflated.
		Context context = getActivity();

		ScrollView root = new ScrollView(context);
		int padding = AndroidUtils.dipToPixels(8);
		root.setPadding(padding, padding, padding, padding);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(linearLayout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// The colour may be null, in which case each add* method leaves its widget's default text
		// colour.
		Integer textColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.defaultText).resolveColorOrDefault();

		// The call order sets the on-screen order: switches first, then buttons, then the info
		// sections.
		addDebugModeSwitch(linearLayout, context, textColor, params);
		addComingSoonSwitch(linearLayout, context, textColor, params);
		addSslPinningSwitch(linearLayout, context, textColor, params);
		addMinBuildVersionSwitch(linearLayout, context, textColor, params);
		addHiddenFeedbackSwitch(linearLayout, context, textColor, params);
		addInstantSyncSwitch(linearLayout, context, textColor, params);
		addCustomUrlButton(linearLayout);
		addClearDbVersionButton(linearLayout);
		addCrashButton(linearLayout);

		addConfigurationInfo(linearLayout, context, textColor, params);
		addUserPermissions(linearLayout, context, textColor, params);
		addUserRoles(linearLayout, context, textColor, params);
		addSyncUserData(linearLayout, context, textColor, params);
		addUserInfo(linearLayout, context, textColor, params);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept so that onActivityResult can later reveal the screen.
		contentView = view;
		// With the toggle off, the screen starts hidden and the password prompt is shown. With it
		// on, the screen is visible immediately and no prompt appears.
		if (!FeatureToggle.isEnabled()) {
			view.setVisibility(View.GONE);
			PasswordDialogFragment passwordDialog = new PasswordDialogFragment();
			// Setting the target fragment lets the dialog call back into this fragment. The
			// request code 1 is never checked.
			passwordDialog.setTargetFragment(this, 1);
			passwordDialog.show(getParentFragmentManager(), null);
		}

	}
}
