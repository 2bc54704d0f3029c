package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.SharedPrefsStore;

import app.res.StringRes;
import toast.Analytics;
import toast.ToastBuilder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * All state lives in the default shared preferences store; apart from the log tag this class keeps
 * no fields of its own.
 */
public class ApiSupport {
    private static final String TAG = "et.o0";

    /**
     * Clear the HMAC KEY value.
     */
    public static void clearHmacKey() {
        // An empty string is the cleared state, and hasHmacCredentials reports it as no key.
        SharedPrefsStore.getDefault().putString("PREF_EB_API_HMAC_KEY", "");
    }

    /**
     * Return the stored HMAC key, or an empty string if none is stored.
     */
    protected static String getHmacKey() {
        return SharedPrefsStore.getDefault().getString("PREF_EB_API_HMAC_KEY", "");
    }

    /**
     * Sign the given value with the stored HMAC key and the key suffix.
     * Returns the value unchanged if signing fails.
     */
    public static String signWithHmac(final String date) {

        // Get the key suffix
        final String hmacKey = getHmacKey();
        final String hmacSuffix = Controller.getContext().getString(StringRes.hmacSuffix);
        // The stored value must contain ":::". Only the segment after the first separator is used,
        // up to any second one, with the suffix appended. For example "a:::b" with suffix "s"
        // gives the key "bs".
        final String[] keyParts = hmacKey.split(":::");
        if (keyParts.length < 2) {
            return date;
        }
        final String key = keyParts[1] + hmacSuffix;

        // Only algorithm and key errors fall back. The caller then gets its own input back rather
        // than a hex digest, so the two cases cannot be told apart by format.
        try {
            return MathUtil.hmacHex(key, date, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LogUtil.logDebug(TAG, "Error generating HMAC key: " + e.getMessage());
            return date;
        }
    }

    /**
     * Check to see if we have stored HMAC credentials.
     */
    public static boolean hasHmacCredentials() {
        // Get the key suffix
        final String hmacKey = getHmacKey();
        final String hmacSuffix = Controller.getContext().getString(StringRes.hmacSuffix);
        // Both parts must be non-empty. The ":::" layout that signWithHmac needs is not checked
        // here.
        return !TextUtils.isEmpty(hmacKey) && !TextUtils.isEmpty(hmacSuffix);
    }

    /**
     * Do an internet check. If it fails, display an error and return false.
     */
    public static boolean requireNetwork() {
        return requireNetworkWithMessage(StringRes.networkUnavailableMessage);
    }

    /**
     * Do an network check. Return true if we have internet.
     * Else, return false and show the given message.
     */
    public static boolean requireNetworkWithMessage(int errorMessageRes) {
        final boolean hasNetwork = isNetworkAvailable();

        if (!hasNetwork) {
            // The toast appears only on failure, so callers just branch on the returned flag.
            Analytics.toast().setMessage(errorMessageRes).setDuration(ToastBuilder.ToastDuration.SHORT).show();
        }

        return hasNetwork;
    }

    /**
     * Check if the device is connected to the internet.
     */
    public static boolean isNetworkAvailable() {
        final Context appContext = Controller.getContext();
        boolean outcome = false;
        // Without a context the device is reported as offline.
        if (appContext != null) {

            final ConnectivityManager cm =
                    (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A connection that is still being set up also counts, so a request can fail right
            // after this returns true.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                outcome = true;
            }
        }

        return outcome;
    }

    /**
     * Try to show the WiFi settings.
     */
    public static void openWifiSettings() {

        Context context = Controller.getContext();
        if (context != null) {
            try {
                // The Settings app's WiFi screen is tried first by explicit component. Any
                // exception falls through to the generic settings action below.
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                // NEW_TASK is required because the context may not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logDebug(TAG, "Error opening wifi settings: " + e.getMessage());
                // If the fallback also fails, the error is only logged and nothing is shown.
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS, null);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    LogUtil.logDebug(TAG, "Error opening wifi settings method 2: " + e2.getMessage());
                }
            }
        }
    }

    /**
     * Set the HMAC key value.
     */
    public static void setHmacKey(final String keyValue) {
        SharedPrefsStore.getDefault().putString("PREF_EB_API_HMAC_KEY", keyValue);
    }
}
