/*
 * Static Android helpers used across the app. They convert JSON to collections, answer layout and
 * device questions (tablet panes, orientation, OpenGL ES, Bluetooth, Play Services), and build
 * intents that open URLs, PDFs, mail, SMS, the dialer and store pages. Many helpers read resources
 * or system services through Controller.getAppContext(), so that context must be available before
 * they run. WebLinkOpener is a builder: a factory sets the activity and a URL or title, chained
 * setters set flags, and open() sends the link to mail, in-app navigation, an external browser, a
 * PDF viewer or a web view fragment. Bluetooth enabling pairs a registered state receiver with
 * work on a background pool, and reports back through a ResultCallback.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.SharedPrefsStore;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import common.ResultCallback;

import app.config.AppConfig;

import app.core.ThreadPools;

import dialogs.MarketDialogFragment;

import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import app.fragments.BaseNavigationFragment;
import app.fragments.WebViewFragment;

import app.events2.Nav;

import network.Connectivity;

import res.BoolRes;
import app.res.ResourceIds;
import app.res.Settings;
import app.res.StringRes;

import toast.Analytics;
import toast.ToastBuilder;

import app.social.types.LinkMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtils {

	/**
	 * Process-wide flag that only setEnabled writes and only getEnabled reads.
	 */
	private static boolean enabled;

	/**
	 * Cache for getUniqueId; it stays null until the first call, which loads the value or creates
	 * it.
	 */
	private static String uniqueId;

	/**
	 * Asserts the provided string is a non-empty string.
	 * @param s The input string.
	 * @return True if non-empty string, false if null or empty.
	 */
	public static boolean hasText(String s) {
		return !TextUtils.isEmpty(s);
	}

	/**
	 * Asserts the provided map has entries.
	 * @param map The input map.
	 * @return True if non-empty map, false if null or empty.
	 */
	public static boolean hasEntries(Map map) {
		return map != null && !map.isEmpty();
	}

	/**
	 * The argument must be an AppCompatActivity or the cast throws. The action bar is hidden only
	 * if it is currently showing, and a missing footer view is ignored.
	 */
	public static void hideFooter(FragmentActivity fragment) {
		ActionBar ab = ((AppCompatActivity) fragment).getSupportActionBar();
		if (ab != null && ab.isShowing()) {
			ab.hide();
		}

		View footer = fragment.findViewById(ResourceIds.footer);
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * A null activity is a no-op. The flags value 0 asks for an unconditional hide of the soft
	 * keyboard attached to the given window token.
	 */
	public static void hideKeyboardFromToken(Activity activity,
			IBinder windowToken) {
		if (activity == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(windowToken, 0);
		}
	}

	/**
	 * A view that is not attached may return a null token, which hideSoftInputFromWindow
	 * tolerates.
	 */
	public static void hideKeyboard(Activity activity, View v) {
		if (v != null) {
			hideKeyboardFromToken(activity, v.getWindowToken());
		}
	}

	/**
	 * If the fragment has no view yet, hideKeyboard receives null and does nothing.
	 */
	public static void hideFragmentKeyboard(Fragment fragment) {
		hideKeyboard(fragment.getActivity(), fragment.getView());
	}

	public static void hideKeyboard(Fragment fragment) {
		hideFragmentKeyboard(fragment);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers pass an application context, not only an activity.
	 */
	public static void openUrlInBrowser(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Iterates set1 and keeps the elements set2 also contains, returning a new HashSet so neither
	 * input is modified. For example, {1,2,3} and {2,3,4} give {2,3}.
	 */
	public static <T> Set<T> intersect(Set<T> set1, Set<T> set2) {
		Set<T> result = new HashSet<T>();

		for (T elem : set1) {
			if (set2.contains(elem)) {
				result.add(elem);
			}
		}

		return result;
	}

	/**
	 * @return the flag last set by {@link #setEnabled(boolean)}
	 */
	public static boolean getEnabled() {
		return enabled;
	}

	/**
	 * @return Whether the bluetooth is enabled, false if not or if bluetooth
	 *         permission is not granted
	 */
	@SuppressLint("MissingPermission")
	public static boolean isBluetoothEnabled() {
		// SecurityException covers devices where the Bluetooth permission is not granted; that
		// case is logged and reported as disabled.
		try {

			BluetoothAdapter bluetoothAdapter = AndroidUtils
					.getBluetoothAdapter();
			return bluetoothAdapter != null && bluetoothAdapter.isEnabled();

		} catch (SecurityException e) {

			LogUtil.logDebug("UTIL", e.getMessage());
			return false;
		}
	}

	public static boolean isGooglePlayServicesAvailable(Context context) {
		// A status of 0 is ConnectionResult.SUCCESS; any other status, including an update being
		// required, counts as unavailable.
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
	}

	/**
	 * @return true if the app is in landscape mode
	 */
	public static boolean isLandscape() {
		// Reads the orientation from the application context's current configuration, so it needs
		// no activity.
		Context currentActivity = Controller.getAppContext();
		return currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Landscape handling applies only when this activity is not the master side of a two-pane
	 * tablet layout.
	 */
	public static boolean isLandscapeMode(Activity activity, LinkMode mode) {
		return !isMasterTabletLayout(activity, mode) && isLandscape();
	}

	/**
	 * True when the secondary pane is visible and the mode is anything other than SLAVE, including
	 * a null mode.
	 */
	public static boolean isMasterTabletLayout(Activity activity, LinkMode mode) {
		return isSecondaryPanelShown(activity) && !LinkMode.SLAVE.equals(mode);
	}

	/**
	 * 
	 * @return Whether the current request is running on the main thread.
	 */
	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower 16.
	 * For example, 0x00030001 (ES 3.1) gives 3.
	 */
	private static int getGlMajorVersion(int version) {
		return (version & 0xffff0000) >> 16;
	}

	/**
	 * Scans the system features for the entry whose name is null, which carries the OpenGL ES
	 * version. If there is no such entry, or the feature array is null or empty, it falls back to
	 * 1.
	 */
	private static int getGlEsVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
		if (featureInfos != null && featureInfos.length > 0) {
			for (FeatureInfo featureInfo : featureInfos) {
				// Null feature name means this feature is the open gl es version feature.
				if (featureInfo.name == null) {
					if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
						return getGlMajorVersion(featureInfo.reqGlEsVersion);
					} else {
						return 1; // Lack of property means OpenGL ES version 1
					}
				}
			}
		}

		return 1;
	}

	public static boolean supportsGlEs2(Context context) {
		return getGlEsVersion(context) >= 2;
	}

	/**
	 * When the resource flag is off, the database is always treated as ready. Otherwise it is
	 * ready only once the global prefs hold a "currentDbName" entry.
	 */
	public static boolean isDatabaseReady() {
		return !AppConfig.isResourceFlagEnabled()
				|| GlobalPrefs.getInstance().contains(
						"currentDbName");
	}

	/**
	 * @return Whether tablet layouts are enabled by resources and configuration.
	 */
	public static boolean isTabletEnabled() {
		// Both conditions must hold: the boolean resource, which can vary by resource qualifier,
		// and the AppConfig switch.
		return Controller.getAppContext().getResources().getBoolean(BoolRes.tabletEnabled)
				&& AppConfig.isTabletModeEnabled();
	}

	public static boolean isTablet() {
		return isTabletEnabled();
	}

	/**
	 * @param a
	 *            input activity
	 * @return Whether the current device has a tablet panel.
	 */
	public static boolean hasTabletPanel(Activity a) {
		// The pane view lookup guards against layouts whose resources declare two panes but which
		// do not actually inflate the secondary pane.
		boolean panelPresent = a != null
				&& a.getResources().getBoolean(BoolRes.twoPanes)
				&& a.findViewById(ResourceIds.secondaryPane) != null;
		return panelPresent && isTabletEnabled();
	}

	/**
	 * Returns whether a dual panel is visible.
	 * 
	 * @param a
	 *            the activity
	 * @return true if the second panel is shown.
	 */
	public static boolean isSecondaryPanelShown(Activity a) {
		// hasTabletPanel has already checked that the secondary pane view exists, so the isShown
		// call below cannot hit a null view.
		return a != null && hasTabletPanel(a)
				&& a.findViewById(ResourceIds.secondaryPane).isShown();
	}

	/**
	 * 
	 * @param a
	 *            the activity
	 * @param mode
	 *            mode reference
	 * @return true if should be tablet layout.
	 */
	public static boolean isTabletLayout(Activity a, LinkMode mode) {
		// True when tablet layouts are enabled and this activity is not acting as the master pane.
		return !isMasterTabletLayout(a, mode) && isTabletEnabled();
	}

	/**
	 * 
	 * @return true if tablet and landscape
	 */
	public static boolean isTabletLandscape() {
		return isTabletEnabled() && isLandscape();
	}

	public static boolean isHttpUrl(String url) {
		return !TextUtils.isEmpty(url) && (url.startsWith("http://")
				|| url.startsWith("https://"));
	}

	/**
	 * optInt turns entries that are missing or non-numeric into 0 rather than failing. For
	 * example, [1,"a",3] gives [1,0,3].
	 */
	public static ArrayList<Integer> jsonToIntegerList(JSONArray data) {
		ArrayList<Integer> result = new ArrayList<Integer>(data.length());
		for (int i = 0; i < data.length(); i++) {
			result.add(data.optInt(i));
		}

		return result;
	}

	/**
	 * Parses a JSON array string into a list of integers
	 * 
	 * @param data
	 *            the data.
	 * @return the list.
	 */
	public static List<Integer> parseIntegerList(String data) {
		// Null, empty or malformed input all yield Collections.emptyList(), which is immutable, so
		// callers must copy it before adding to it.
		List<Integer> result;
		if (AndroidUtils.hasText(data)) {
			try {
				result = jsonToIntegerList(new JSONArray(data));
			} catch (JSONException e) {
				LogUtil.logException("Util", "jsonArrayToIntegerList", e);
				result = Collections.emptyList();
			}
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * getString throws JSONException for entries it cannot return as a string, and parseStringList
	 * then discards the whole list.
	 */
	public static ArrayList<String> jsonToStringList(JSONArray data)
			throws JSONException {
		ArrayList<String> result = new ArrayList<String>(data.length());
		for (int i = 0; i < data.length(); i++) {
			result.add(data.getString(i));
		}

		return result;
	}

	/**
	 * Parses a JSON array string into a list of strings
	 * 
	 * @param data
	 *            the data.
	 * @return the list.
	 */
	public static List<String> parseStringList(String data) {
		List<String> result;
		if (AndroidUtils.hasText(data)) {
			try {
				result = jsonToStringList(new JSONArray(data));
			} catch (JSONException e) {
				LogUtil.logException("Util", "jsonArrayToStringList", e);
				result = Collections.emptyList();
			}
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Deserialize the map from the JSONObject.
	 * 
	 * @param json
	 *            the json to deserialize.
	 * @return the map.
	 */
	public static Map<String, String> jsonToMap(JSONObject json) {
		// optString stores every value as a string, so numbers and nested objects arrive as their
		// text form.
		Map<String, String> result = new HashMap<String, String>(json.length());

		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next();
			String value = json.optString(key);
			result.put(key, value);
		}

		return result;
	}

	/**
	 * Fluent builder for opening a link. Start from forTitle or forUrl, chain the setters, then
	 * call open(). open() rewrites the url field, so an instance should be opened only once.
	 */
	public static class WebLinkOpener {
		private FragmentActivity activity;

		private Context context;

		private String url;

		private String title;

		private boolean external;

		/**
		 * Defaults to true and is passed to Nav as its can-go-back option.
		 */
		private boolean showToolbar = true;

		private boolean dialog;

		private boolean showCloseButton;

		private boolean fullScreen;

		private String referrer;

		private boolean titleHidden;

		/**
		 * Stores both the activity and its application context; open() uses the context for string
		 * lookups and external intents.
		 */
		public static WebLinkOpener forTitle(FragmentActivity activity, String title) {
			WebLinkOpener result = new WebLinkOpener();
			result.context = activity.getApplicationContext();
			result.activity = activity;
			result.title = title;
			return result;
		}

		public static WebLinkOpener forUrl(FragmentActivity activity, String url) {
			WebLinkOpener result = new WebLinkOpener();
			result.context = activity.getApplicationContext();
			result.activity = activity;
			result.url = url;
			return result;
		}

		public WebLinkOpener enableFullScreen() {
			fullScreen = true;
			return this;
		}

		/**
		 * Routing order: an empty url opens the internal web screen; then mail; then app-scheme
		 * links; then external browsing; then a PDF; then a web view shown as a dialog or an
		 * internal screen. Mail is tested before isAppUrl, so a mailto link never goes through
		 * navigation.
		 */
		public void open() {
			if (TextUtils.isEmpty(url)) {
				openInternal();
				return;
			}

			// A root-relative path becomes an app-scheme URL. For example, "/news" becomes the
			// scheme followed by ":///news", and the startsWith test below then treats it as an
			// app URL.
			String host = context.getString(StringRes.appScheme);
			if (url.startsWith("/")) {
				url = host + "://" + url;
			}

			boolean isAppUrl = url.startsWith(host);

			if (url.startsWith("mailto:")) {

				sendMailTo(context, url);

			} else if (isAppUrl) {

				// For in-app links, the referrer fills in the title only when the link has none.
				// The rewritten URI is kept in url before navigation is posted.
				Nav nav = new Nav(Uri.parse(url));

				if (referrer != null && TextUtils.isEmpty(nav.getTitle())) {
					nav.setTitle(referrer);
				}

				url = nav.toUri().toString();

				ReplaceInfoUtil.postInfo(nav);

			} else if (external || Connectivity.prefersExternalBrowser()
					|| url.contains("/play.spotify.com/")) {

				AndroidUtils.openUrl(context, url);

			} else {

				// If no activity was set, the open falls back to the internal web screen through
				// the context.
				if (activity != null) {

					if (url.endsWith(".pdf")) {

						AndroidUtils.openPdf(url, activity);

					} else {

						if (dialog) {

							// The dialog variant builds a WebViewFragment directly with "/web"
							// navigation arguments and shows it without a frame under the "dialog"
							// tag.
							WebViewFragment fragment = new WebViewFragment();
							Nav nav = new Nav("/web");
							applyOptions(nav);
							Bundle args = new Bundle();
							NavigationBundle.putNavigation(nav, args);
							fragment.setArguments(args);

							fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
									fragment.getTheme());

							fragment.show(activity.getSupportFragmentManager(),
									"dialog");

						} else {
							openInternal();
						}

					}

				} else if (context != null) {

					openInternal();

				}
			}
		}

		public WebLinkOpener enableDialog() {
			this.dialog = true;
			return this;
		}

		public WebLinkOpener setShowCloseButton(boolean flag) {
			this.showCloseButton = flag;
			return this;
		}

		public WebLinkOpener hideTitleBar() {
			this.titleHidden = true;
			return this;
		}

		public WebLinkOpener forceExternal() {
			this.external = true;
			return this;
		}

		public WebLinkOpener setReferrer(String referrer) {
			this.referrer = referrer;
			return this;
		}

		/**
		 * Copies the builder's fields onto the Nav that the "/web" screen reads. Callers must set
		 * the options before open(), because they are read only here.
		 */
		private void applyOptions(Nav nav) {
			nav.setTargetUrl(url);
			nav.setTitle(referrer);
			nav.setHtml(title);
			nav.setCanGoBack(showToolbar);
			nav.setHideActionbar(titleHidden);
			nav.setForceLandscape(showCloseButton);
			nav.setDisableLoginCheck(fullScreen);
		}

		/**
		 * Posts a "/web" Nav rather than starting an activity; ReplaceInfoUtil handles the actual
		 * navigation.
		 */
		private void openInternal() {
			Nav nav = new Nav("/web");
			applyOptions(nav);
			ReplaceInfoUtil.postInfo(nav);
		}
	}

	public static void openUrl(Context context, String url) {
		openUrlWithScheme(context, url, true);
	}

	private static void notifyFalse(ResultCallback callback) {
		if (callback != null) {
			callback.onResult(Boolean.FALSE);
		}
	}

	public static void openUrlWithScheme(Context context, String url,
			boolean addHttp) {
		if (addHttp && url != null && url.length() >= 4
				&& !url.substring(0, 4).equalsIgnoreCase("http")
				&& !url.startsWith(context.getString(StringRes.appScheme))) {
			url = "http://" + url;
		}

		openUrlInBrowser(context, url);
	}

	/**
	 * Runs on the disk pool. If the adapter is already on, no state broadcast will arrive, so it
	 * unregisters the receiver and reports TRUE on the main thread. Otherwise it requests enable()
	 * and leaves the receiver to report. With no adapter, it only unregisters the receiver and
	 * invokes no callback.
	 */
	private static void enableBluetoothAndNotify(
			final BroadcastReceiver receiver, ResultCallback callback) {
		try {
			BluetoothAdapter bluetoothAdapter = AndroidUtils
					.getBluetoothAdapter();
			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
				// Already on, so no state broadcast will come.
				Controller.getAppContext().unregisterReceiver(receiver);
				runOnMainThread(() -> { if (callback != null) { callback.onResult(Boolean.TRUE); } });
			} else if (bluetoothAdapter != null) {
				bluetoothAdapter.enable();
			} else {
				Controller.getAppContext().unregisterReceiver(receiver);
			}

		} catch (SecurityException e) {

			LogUtil.logDebug("UTIL", e.getMessage());

			Controller.getAppContext().unregisterReceiver(receiver);
			runOnMainThread(() -> notifyFalse(callback));
		}

	}

	/**
	 * Returns null when the file is not under the cache path, because getFileUri gives no URI for
	 * such files. Callers must check for null before starting the intent.
	 */
	public static Intent createImageCaptureIntent(Context context, File file) {

		Intent intent = null;
		Uri uri = getFileUri(context, file);
		if (uri != null) {

			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);

			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		return intent;
	}

	/**
	 * FileCacher downloads the file or takes it from its cache. The completion callback hops to
	 * the main thread before opening the PDF, and download progress is discarded.
	 */
	public static void openPdf(String url, final Activity a) {
		FileCacher.show(a, url, false, null, (name, f, metaTags, openedFromCache) -> openFileOnMainThread(a, name, f, metaTags, openedFromCache),
				AndroidUtils::onProgressIgnored);
	}

	/**
	 * @param context
	 *            is the {@link Context}
	 * @return A random UUID string that is unique for a certain
	 *         installation
	 */
	public static synchronized String getUniqueId(Context context) {

		// The synchronized method plus the static cache ensure that concurrent first calls create
		// and store one UUID, which then persists in its own preferences file across launches.
		if (uniqueId == null) {

			SharedPreferences prefs = context.getSharedPreferences(
					"PREF_UNIQUE_ID", 0);
			uniqueId = prefs.getString("PREF_UNIQUE_ID", null);

			if (uniqueId == null) {

				uniqueId = UUID.randomUUID().toString();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("PREF_UNIQUE_ID", uniqueId);
				editor.apply();
			}
		}
		return uniqueId;
	}

	/**
	 * 
	 * @param numPlaceholders
	 *            Creates a string of placeholder with numPlaceholder place
	 *            holder character separated by commas.
	 * @return A string.
	 */
	public static String buildSqlPlaceholders(int numPlaceholders) {
		// Zero or negative counts throw. A count of 3 gives "?,?,?", and the capacity 2n−1 matches
		// that length exactly.
		if (numPlaceholders < 1) {
			throw new RuntimeException(
					"No placeholders invalid length");
		}

		StringBuilder sb = new StringBuilder((numPlaceholders * 2) - 1);
		sb.append("?");
		for (int i = 1; i < numPlaceholders; i++) {
			sb.append(",?");
		}

		return sb.toString();
	}

	/**
	 * The chooser wraps ACTION_DIAL, so the user confirms the number in a dialer; no call is
	 * placed directly.
	 */
	public static void dialNumberChooser(Context context, String title, Uri uri) {
		Intent in = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(Intent.createChooser(in, title));
	}

	/**
	 * Any entry that put() rejects is skipped, and the rest are still added.
	 */
	public static JSONObject mapToJson(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			try {
				json.put(e.getKey(), e.getValue());
			} catch (JSONException ex) {

			}
		}
		return json;
	}

	/**
	 * The number is appended to "tel:" as-is, without escaping.
	 */
	public static void callPhone(Context context, String number, String title) {
		dialNumberChooser(context, title, Uri.parse("tel:" + number));
	}

	/**
	 * Dispatch an intent to rate the app.
	 * 
	 * @param activity
	 * @param title
	 */
	public static void rateApp(Activity activity, String title) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="
						+ activity.getPackageName())), title));
	}

	/**
	 * Converting an integer from device independent pixel unit to pixels.
	 * 
	 * @param dip
	 * @return the corresponding amount of pixels
	 */
	public static int dipToPixels(int dip) {
		// applyDimension returns a float that the cast truncates. For example, 10dp at density
		// 2.75 gives 27.5, which becomes 27 (dpToPx rounds the same input to 28).
		Resources r = Controller.getAppContext().getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Empty or null ids are ignored. NEW_TASK is added only for non-activity contexts, which
	 * require it to start an activity.
	 */
	public static void openAppStore(Context context, String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}

		Intent storeIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + id));

		if (!(context instanceof Activity)) {
			storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(storeIntent);

	}

	/**
	 * Silently ignores a null context, an empty URL or a non-mailto URL. Otherwise MailTo splits
	 * out the recipient, subject and body and passes them to sendEmail with no attachment and the
	 * default chooser title.
	 */
	public static void sendMailTo(Context context, String url) {

		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (!url.startsWith("mailto:")) {
			return;
		}

		MailTo mailTo = MailTo.parse(url);

		sendEmail(context, new String[] { mailTo.getTo() },
				mailTo.getSubject(), mailTo.getBody(), null, null);

	}

	/**
	 * Opens a pdf file from the path.
	 * 
	 * @param context
	 *            the context
	 * @param file
	 *            the file
	 */
	public static void openPdfFile(Context context, File file) {
		if (context == null || file == null) {
			return;
		}

		Intent intent;
		String cacheDir = ModelSetup.getCachePath(context);
		if (file.toString().startsWith(cacheDir)) {
			try {
				Uri uri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileprovider", file);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				Analytics.builder().setMessage(e.getLocalizedMessage())
						.setDuration(ToastBuilder.ToastDuration.LONG).show();
				return;
			}
		} else {
			Uri uri = Uri.fromFile(file);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setDataAndType(uri, "application/pdf");
		}

		// If no app can view PDFs, a toast is shown instead of starting the intent.
		PackageManager pm = context.getPackageManager();
		if (intent.resolveActivity(pm) == null) {
			Analytics.builder().setMessage(StringRes.noPdfViewer)
					.setDuration(ToastBuilder.ToastDuration.LONG).show();
		} else {
			String pdfChooserText = context.getString(StringRes.openPdfWith);
			Intent chooser = Intent.createChooser(intent, pdfChooserText);
			// NEW_TASK is required because context may not be an activity, and MULTIPLE_TASK lets
			// each PDF open in its own task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(chooser);
		}
	}

	/**
	 * Sends an email. Optionally attaches a file if a file reference is
	 * supplied.
	 * 
	 * @param context
	 *            the context.
	 * @param recipients
	 *            array of email recipients
	 * @param subject
	 *            string containing the subject
	 * @param body
	 *            string containing the body
	 * @param file
	 *            the reference to the file, null to not set an attachment
	 * @param displayName
	 *            the chooser title, a default one if empty.
	 */
	public static void sendEmail(Context context, final String[] recipients,
			String subject, final String body, File file,
			String displayName) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// if there is html in the body, we will assume it is html.
		if (body != null && body.contains("<html>")
				&& body.contains("</html>")) {
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
		} else {
			emailIntent.setType("plain/text");
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		}

		// The attachment goes through getFileUri, so only files under the cache path get a usable
		// URI; other files attach a null stream.
		if (file != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					getFileUri(context, file));
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		Intent chooserIntent = Intent.createChooser(
				emailIntent,
				TextUtils.isEmpty(displayName) ? context
						.getString(StringRes.sendEmailVia)
						: displayName);
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(chooserIntent);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
	 * 2.75 gives 27.5 + 0.5, which becomes 28.
	 */
	public static int dpToPx(int dp) {
		Resources r = Controller.getAppContext().getResources();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Returns null when Play Services is missing, the lookup fails, or the user has limited ad
	 * tracking. getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread,
	 * so call this from a background thread.
	 */
	public static String getAdvertisingId() {
		Context context = Controller.getAppContext();
		String advertisingId = null;
		if (isGooglePlayServicesAvailable(context)) {
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(context);
				if (!adInfo.isLimitAdTrackingEnabled()) {
					advertisingId = adInfo.getId();
				}
			} catch (IOException | IllegalStateException
					| GooglePlayServicesNotAvailableException
					| GooglePlayServicesRepairableException e) {
				LogUtil.logDebug("UTIL", e.getMessage());
			}
		}
		return advertisingId;
	}

	/**
	 * Divides by the font-scaled density. For example, 42px with a scaledDensity of 2.0 gives
	 * 21sp.
	 */
	public static float pixelsToSp(float px) {
		float scaledDensity = Controller.getAppContext().getResources()
				.getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	/**
	 * On the main thread the runnable runs immediately and synchronously. From other threads it is
	 * posted to the main looper and runs later.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	@Deprecated
	public static Class<?> resolveClass(String name, Class<?> defaultClass) {
		String className = Settings.getString4(name);
		if (!TextUtils.isEmpty(className)) {
			return loadClass(className);
		}
		return defaultClass;
	}

	private static void onProgressIgnored(long total, long progress) {

	}

	@Deprecated
	public static Class<?> loadClass(String className) {
		Class<?> result = null;
		if (!TextUtils.isEmpty(className)) {

			try {
				result = Class.forName(className);
			} catch (ClassNotFoundException e) {
				LogUtil.logError("UTIL", "Class " + className
						+ " not found");
			}
		}

		return result;
	}

	/**
	 * Copies the current intent's data and extras into a new intent for activityClass, then
	 * finishes the current activity and starts the new one.
	 */
	public static void relaunchActivity(Activity activity, Class activityClass) {
		Intent intent = new Intent(activity, activityClass);
		intent.setData(activity.getIntent().getData());
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.finish();
		activity.startActivity(intent);
	}

	/**
	 * Revokes both read and write grants on the URI. The intent argument is only checked for null.
	 */
	public static void revokeUriAccess(Intent intent, Uri uri) {
		if (intent != null && uri != null) {
			Controller.getAppContext().revokeUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	/**
	 * Only the file is used; the name, meta tags and cache flag from FileCacher are ignored.
	 */
	private static void openFileOnMainThread(final Activity activity, String url,
			final File file, String metaTags,
			boolean openedFromCache) {
		runOnMainThread(() -> openPdfIfPresent(file, activity));
	}

	private static void openPdfIfPresent(File file, Activity activity) {
		if (file != null) {
			openPdfFile(activity, file);
		}
	}

	/**
	 * Returns null when the Bluetooth service is unavailable, and getAdapter may also return null
	 * on devices without Bluetooth.
	 */
	private static BluetoothAdapter getBluetoothAdapter() {
		BluetoothManager bluetoothManager = (BluetoothManager) Controller
				.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);

		if (bluetoothManager == null) {
			return null;
		}

		return bluetoothManager.getAdapter();
	}

	public static String getVersionName() {
		Context context = Controller.getAppContext();
		String versionName;
		try {
			// Falls back to an empty string if the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logDebug("UTIL", "getVersionName " + e.getMessage());
			versionName = "";
		}
		return versionName;
	}

	public static int getVersionCode() {
		Context context = Controller.getAppContext();
		int versionCode;
		try {
			// Reads the int versionCode field and falls back to 0 if the lookup fails.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logDebug("UTIL", "getVersionCode " + e.getMessage());
			versionCode = 0;
		}
		return versionCode;
	}

	@SuppressLint("MissingPermission")
	public static void listenBluetoothState(final ResultCallback callback) {

		// Reports the adapter state through the callback, then enables the
		// adapter on a background pool.
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The default of ERROR matches none of the cases below, so broadcasts without a
				// known state leave the receiver registered. Each handled state reports once and
				// unregisters.
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_OFF:
				case BluetoothAdapter.STATE_TURNING_OFF:
					if (callback != null) {
						callback.onResult(Boolean.FALSE);
					}
					context.unregisterReceiver(this);
					break;
				case BluetoothAdapter.STATE_ON:
				case BluetoothAdapter.STATE_TURNING_ON:
					if (callback != null) {
						callback.onResult(Boolean.TRUE);
					}
					context.unregisterReceiver(this);
					break;
				}
			}
		};
		Controller.getAppContext().registerReceiver(receiver,
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		ThreadPools.getDiskPool().executeRunnable(
				() -> enableBluetoothAndNotify(receiver, callback));
	}

	/**
	 * A non-null position is used unless it is exactly (0,0), which falls back to the address
	 * text. The chosen destination is appended without URL encoding.
	 */
	public static void openDirections(Context context, LatLng latLng,
			String address) {
		openUrlInBrowser(
				context,
				"https://maps.google.com/maps?daddr="
						+ (latLng != null && (latLng.latitude != 0 || latLng.longitude != 0)
								? ("" + latLng.latitude + "," + latLng.longitude)
								: address));
	}

	/**
	 * Walks up the parent fragment chain and returns the dialog of the first
	 * BaseNavigationFragment shown as a dialog, or null when the chain ends.
	 */
	public static Dialog findParentDialog(Fragment fragment) {
		if (fragment == null) {
			return null;
		} else {
			if (fragment instanceof BaseNavigationFragment) {
				BaseNavigationFragment navFragment = (BaseNavigationFragment) fragment;
				if (navFragment.getShowsDialog()) {
					return navFragment.getDialog();
				}
			}
			return findParentDialog(fragment.getParentFragment());
		}
	}

	/**
	 * The recipient is optional; without it the SMS app opens with only the body filled in.
	 */
	public static void sendSms(Context context, String number, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", body);

		if (number != null) {
			sendIntent.putExtra("address", number);
		}

		context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
	}

	public static void setEnabled(boolean enabled) {
		AndroidUtils.enabled = enabled;
	}

	/**
	 * Mirror of hideFooter: the argument must be an AppCompatActivity, and the action bar and
	 * footer are shown only if present.
	 */
	public static void showFooter(FragmentActivity fragment) {
		ActionBar ab = ((AppCompatActivity) fragment).getSupportActionBar();
		if (ab != null && !ab.isShowing()) {
			ab.show();
		}

		View footer = fragment.findViewById(ResourceIds.footer);
		if (footer != null) {
			footer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null once the "market_opened" preference is true; this class reads that flag but
	 * never sets it.
	 */
	public static DialogFragment createMarketFragment() {
		boolean alreadyVisited = SharedPrefsStore.getDefault().getBoolean("market_opened",
				false);
		return alreadyVisited ? null : new MarketDialogFragment();
	}

	/**
	 * SHOW_IMPLICIT marks the request as implicit, so the system may decline to show the keyboard.
	 */
	public static void showKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Only files whose path starts with the cache path get a FileProvider URI. Other paths, or
	 * files the provider rejects with IllegalArgumentException, give null.
	 */
	public static Uri getFileUri(Context context, File file) {
		String cacheDir = ModelSetup.getCachePath(context);
		Uri uri = null;
		if (file.toString().startsWith(cacheDir)) {
			try {
				uri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileprovider", file);
			} catch (IllegalArgumentException e) {
			}
		}
		return uri;
	}

	public static String withHttps(String link) {
		if (link != null && !link.startsWith("http://") && !link.startsWith("https://")) {
			link = "https://" + link;
		}
		return link;
	}
}
