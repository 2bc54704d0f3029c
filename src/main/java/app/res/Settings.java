/*
 * Resolves typed configuration values by key through a process-wide singleton, caching each answer
 * in SettingsStore under a key built from the setting name and its default. On a cache miss,
 * readValue walks a fixed chain of ValueStore lookups, trying the "ANDROID_"-prefixed key before
 * the plain one at each step. Offline stores are consulted only when Connectivity reports no
 * connection. initialize must run before any getter, and initSettingsTable or setController then
 * rebuild every store so they see the current KeyValueTable and AppInfoRepository. The JSON, array
 * and placeholder helpers all build on the string getters, and the trailing methods are plain
 * aliases.
 */
package app.res;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.core2.AppInfoRepository;
import network.Connectivity;
import app.settings.BitmapLoader;
import app.settings.BooleanSettings;
import app.settings.DoubleSettings;
import app.settings.FloatSettings;
import app.settings.IntegerSettings;
import app.settings.LongSettings;
import app.settings.StringSettings;
import app.settings.ValueStore;

import app.util.LogUtil;
import app.util.SqliteDb;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.KeyValueTable;
import com.selbero.azimov.model.SettingsStore;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper class to abstract access to settings values, cached by key.
 */
public class Settings {

    /**
     * Log tag shared by logResult and the JSON helpers' LogUtil calls.
     */
    private static final String TAG = "Settings";

    /**
     * Stays null until initialize runs; checkInitialized turns that null into a
     * NullPointerException with a hint. A second initialize replaces it with a fresh Settings
     * whose table and controller are null again until reapplied.
     */
    private static Settings instance;

    /**
     * initStores always replaces all seven stores together, so they share one table and controller
     * at any moment.
     */
    private IntegerSettings integerStore;
    private LongSettings longStore;
    private DoubleSettings doubleStore;
    private BooleanSettings booleanStore;
    private StringSettings stringStore;
    private FloatSettings floatStore;
    private BitmapLoader cacheStore;

    /**
     * Both start null, so the stores built by the constructor receive nulls; setController and
     * setSettingsTable fill these in and rebuild the stores.
     */
    private AppInfoRepository controller = null;
    private KeyValueTable settingsTable = null;

    /**
     * Builds the SettingsStore cache key from the name and the default: key "theme" with default
     * "dark" gives "SettingsKV_theme__dark", and a null default becomes the text "null". The typed
     * getters build the same shape with String.format, so one key read with two different defaults
     * is cached as two entries.
     */
    public static String cacheKey(String key, String defaultValue) {
        return "SettingsKV_" + key + "__" + defaultValue;
    }

    private ValueStore<String> getStringStore() {
        return this.stringStore;
    }

    /**
     * Private, so initialize is the only way to create the singleton.
     */
    private Settings(Context c) {
        this.initStores(c);
    }

    /**
     * Must run before any getter. The context given here is used only for the first stores; later
     * rebuilds use Controller.getAppContext() instead.
     */
    public static void initialize(Context context) {
        Objects.requireNonNull(context, "context == null");
        instance = new Settings(context);
    }

    private ValueStore<Long> getLongStore() {
        return this.longStore;
    }

    private BitmapLoader getCacheStore() {
        return this.cacheStore;
    }

    private ValueStore<Boolean> getBooleanStore() {
        return this.booleanStore;
    }

    private ValueStore<Double> getDoubleStore() {
        return this.doubleStore;
    }

    private ValueStore<Integer> getIntegerStore() {
        return this.integerStore;
    }

    private ValueStore<Float> getFloatStore() {
        return this.floatStore;
    }

    /**
     * Builds every store from the current settingsTable and controller fields, so calling
     * setSettingsTable and setController in either order ends with stores that see both.
     * BitmapLoader takes only the context and the table.
     */
    private void initStores(Context c) {
        this.floatStore = new FloatSettings(c, this.settingsTable, this.controller);
        this.integerStore = new IntegerSettings(c, this.settingsTable, this.controller);
        this.longStore = new LongSettings(c, this.settingsTable, this.controller);
        this.doubleStore = new DoubleSettings(c, this.settingsTable, this.controller);
        this.booleanStore = new BooleanSettings(c, this.settingsTable, this.controller);
        this.stringStore = new StringSettings(c, this.settingsTable, this.controller);
        this.cacheStore = new BitmapLoader(c, this.settingsTable);
    }

    /**
     * Answers from the SettingsStore cache when the key is there; otherwise it asks readValue and
     * caches the answer. readValue ends with a Result carrying defaultValue when nothing is found,
     * so a missing setting is cached as its default and later calls skip the lookup chain.
     */
    public static Integer getInteger(String key, int defaultValue) {
        checkInitialized();
        Integer value = defaultValue;
        // For key "pageSize" and default 20 this is "SettingsKV_pageSize__20", the same text
        // cacheKey would return.
        String cacheKey = String.format("SettingsKV_%s__%s", key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getInt(cacheKey, defaultValue);

            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            Integer serverValue = instance.readValue(instance.getIntegerStore(), key, defaultValue);
            // Only a non-null answer is cached; a null leaves value at the default, and the next
            // call asks readValue again.
            if (serverValue != null) {
                SettingsStore.getInstance().putInt(cacheKey, serverValue);
                value = serverValue;
            }
        }

        return value;
    }

    public static Boolean getBoolean(String key, int defaultValue) {
        // defaultValue here is a boolean resource id, resolved through the application's resources
        // before the lookup, so the cache key holds the resolved true or false rather than the id.
        return getBoolean(key, Controller.getAppContext().getResources().getBoolean(defaultValue));
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        checkInitialized();
        boolean value;

        String cacheKey = String.format("SettingsKV_%s__%s", key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getBoolean(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            Boolean serverValue = instance.readValue(instance.getBooleanStore(), key, defaultValue);
            if (serverValue != null) {
                SettingsStore.getInstance().putBoolean(cacheKey, serverValue);
                value = serverValue;
            } else {
                // Unboxes defaultValue into the primitive, so a null default throws
                // NullPointerException on this path.
                value = defaultValue;
            }
        }

        return value;
    }

    /**
     * Follows the getInteger flow; %s renders a default of 1.5 as "SettingsKV_key__1.5".
     */
    public static Double getDouble(String key, Double defaultValue) {
        checkInitialized();
        Double value = defaultValue;

        String cacheKey = String.format("SettingsKV_%s__%s", key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getDouble(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            Double serverValue = instance.readValue(instance.getDoubleStore(), key, defaultValue);
            if (serverValue != null) {
                SettingsStore.getInstance().putDouble(cacheKey, serverValue);
                value = serverValue;
            }
        }

        return value;
    }

    /**
     * Follows the getInteger flow; a null answer from readValue returns defaultValue without
     * caching it.
     */
    public static Float getFloat(String key, Float defaultValue) {
        checkInitialized();
        Float value = defaultValue;

        String cacheKey = String.format("SettingsKV_%s__%s", key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getFloat(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            Float serverValue = instance.readValue(instance.getFloatStore(), key, defaultValue);
            if (serverValue != null) {
                SettingsStore.getInstance().putFloat(cacheKey, serverValue);
                value = serverValue;
            }
        }

        return value;
    }

    /**
     * Returns a primitive long. When readValue yields null, the default is returned but not
     * cached, so that key is looked up again on the next call.
     */
    public static long getLong(String key, long defaultValue) {
        checkInitialized();
        Long value;

        String cacheKey = String.format("SettingsKV_%s__%s", key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getLong(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            value = instance.readValue(instance.getLongStore(), key, defaultValue);

            if (value != null) {
                SettingsStore.getInstance().putLong(cacheKey, value);
            } else {
                value = defaultValue;
            }
        }

        return value;
    }

    /**
     * Passes a null default, so the cache key ends in "__null", and the result is null when no
     * store has the key.
     */
    public static String getString(String key) {
        return getString(key, (String) null);
    }

    /**
     * Swaps the table and rebuilds all stores against it, using the application context.
     */
    public void setSettingsTable(KeyValueTable table) {
        this.settingsTable = table;
        this.initStores(Controller.getAppContext());
    }

    /**
     * Static entry that checks initialization before swapping the table.
     */
    public static void applySettingsTable(KeyValueTable table) {
        checkInitialized();
        instance.setSettingsTable(table);
    }

    /**
     * initialize must have run first, because instance is used directly here. Like
     * setSettingsTable, this rebuilds every store.
     */
    public static void setController(AppInfoRepository controller) {
        instance.controller = controller;
        instance.initStores(Controller.getAppContext());
    }

    private static void checkInitialized() {
        Objects.requireNonNull(instance, "Settings instance is not initialized. Please initialize with Settings.initialize(context)");
    }

    /**
     * Wraps the "settings_kv" table, with columns key, value and default_value, of the database
     * that DatabaseHelper returns. When that database is null, the stores are rebuilt with a null
     * table.
     */
    public static void initSettingsTable() {
        SqliteDb db = DatabaseHelper.getDatabase();
        KeyValueTable settingsTable;
        if (db != null) {
            SQLiteDatabase database = db.getDatabase();
            settingsTable = new KeyValueTable(database, "settings_kv", "key", "value", "default_value");
        } else {
            settingsTable = null;
        }

        Settings.applySettingsTable(settingsTable);
    }

    /**
     * Only reloads the table and rebuilds the stores. Nothing in this class removes entries
     * already written to SettingsStore, so cached answers keep being returned.
     */
    public static void reset() {
        initSettingsTable();
    }

    /**
     * Gets the string with the given key from the settings.
     * 
     * @param key
     *            key.
     * @param defaultValue
     *            default value expressed as a string resource id.
     * @return The string.
     */
    public static String getNonNullString(String key, int defaultValue) {
        // Resolves the string resource first, so the cache key holds the resource text, not the
        // id.
        return getNonNullString(key, Controller.getAppContext().getString(defaultValue));
    }

    /**
     * Gets the string with the given key from the settings, never null.
     * 
     * @param key
     *            key.
     * @param defaultValue
     *            default value.
     * @return The string.
     */
    public static String getNonNullString(String key, String defaultValue) {
        // Rejects a null key or default up front; with a non-null default the method never returns
        // null.
        checkInitialized();
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        String value;
        String cacheKey = Settings.cacheKey(key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getString(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            value = instance.readValue(instance.getStringStore(), key, defaultValue);
            // The answer is cached even when it is null; the check below then overwrites that
            // entry with the default.
            SettingsStore.getInstance().putString(cacheKey, value);
        }


        // Covers both paths, replacing a null from the cache or from readValue and rewriting the
        // cache entry with defaultValue. For example, key "title" with default "Home" and no
        // stored value returns "Home".
        if (value == null) {
            SettingsStore.getInstance().putString(cacheKey, defaultValue);
            value = defaultValue;
        }

        return value;
    }

    /**
     * Gets the string with the given key from the settings.
     * 
     * @param key
     *            key
     * @param defaultValue
     *            default value expressed as a string resource id.
     * @return The string.
     */
    public static String getString(String key, int defaultValue) {
        return getString(key, Controller.getAppContext().getString(defaultValue));
    }

    /**
     * Gets the string with the given key from the settings.
     * 
     * @param key
     *            key.
     * @param defaultValue
     *            default value.
     * @return The string.
     */
    public static String getString(String key, String defaultValue) {
        // Unlike getNonNullString, this returns null when the default is null and nothing is
        // found.
        checkInitialized();
        String value;
        String cacheKey = Settings.cacheKey(key, defaultValue);

        if (SettingsStore.getInstance().contains(cacheKey)) {
            value = SettingsStore.getInstance().getString(cacheKey, defaultValue);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", value, true));
        } else {
            value = instance.readValue(instance.getStringStore(), key, defaultValue);
            // Whatever readValue returns is cached, including null.
            SettingsStore.getInstance().putString(cacheKey, value);
        }

        return value;
    }

    /**
     * Missing, empty or unparsable text gives a new empty JSONObject, so callers never get null; a
     * parse error is logged through LogUtil.
     */
    public static JSONObject getJSONObject(String key) {
        try {
            String json = getString(key, (String) null);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            LogUtil.logDebugOrError(TAG, "getJSONObject", e);
        }
        return new JSONObject();
    }

    /**
     * Returns defaultObject itself, possibly null, when the text is missing, empty or invalid;
     * invalid text is logged with its key.
     */
    public static JSONObject getJSONObject(String key, JSONObject defaultObject) {
        try {
            String json = getString(key, (String) null);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException e) {
            LogUtil.logTrace(TAG, "getJSONObject(" + key + ") has invalid JSON");
        }
        return defaultObject;
    }

    public static JSONArray getJSONArray(String key) {
        return getJSONArray(key, null);
    }

    /**
     * defaultVal is raw JSON text used as the string default, so "[1,2]" parses into a two-element
     * array when the key is absent. Empty or invalid text yields a new empty JSONArray.
     */
    public static JSONArray getJSONArray(String key, String defaultVal) {
        try {
            String raw = getString(key, defaultVal);
            if (!TextUtils.isEmpty(raw)) {
                return new JSONArray(raw);
            }
        } catch (JSONException e) {
            LogUtil.logDebugOrError(TAG, "getJSONArray", e);
        }
        return new JSONArray();
    }

    /**
     * Reads straight from readValue on each call, skipping the SettingsStore cache, and returns
     * null when split or the stored value is empty. split is a regular expression for
     * String.split: "," turns "a,b,c" into three parts, while "|" matches the empty string and
     * splits between every character.
     */
    public static String[] getStringArray(String key, String split) {
        String[] parts = null;
        if (!TextUtils.isEmpty(split)) {
            checkInitialized();
            String value = instance.readValue(instance.getStringStore(), key, "");
            if (!TextUtils.isEmpty(value)) {
                parts = value.split(split);
            }
        }
        return parts;
    }

    /**
     * Caches under "SettingsKV_" plus the key alone, without the default, so every default shares
     * one entry for a given key.
     */
    public static String[] getStringArray(String key, String[] defaultValue) {
        checkInitialized();
        String index = String.format("SettingsKV_%s", key);
        String joined;

        if (SettingsStore.getInstance().contains(index)) {
            joined = SettingsStore.getInstance().getString(index, null);
            logResult(Log.VERBOSE, new ValueStore.Result<>(key, "cache", joined, true));
        } else {
            joined = instance.readValue(instance.getStringStore(), key, null);
            SettingsStore.getInstance().putString(index, joined);
        }
        // Splits on commas. String.split drops trailing empty parts, so "a,b," gives two elements,
        // and an empty stored string gives one empty element rather than defaultValue; only null
        // falls back to defaultValue.
        return (joined != null) ? joined.split(",") : defaultValue;
    }

    @SuppressLint("LogNotTimber")
    private static <T> void logResult(int pri, ValueStore.Result<T> r) {
        // Logs only while debug is enabled in DebugSettings; cache hits arrive at VERBOSE and
        // readValue results at INFO.
        if (DebugSettings.getInstance().isDebugEnabled()) {
            String msg = r.getKey() + ", (" + r.getSource() + "): " + r.getValue();
            // Turns newlines, carriage returns and tabs into spaces so a multi-line value stays on
            // one log line.
            msg = msg.replaceAll("[\n\r\t]", " ");

            // Only VERBOSE, DEBUG and INFO are handled; any other priority logs nothing.
            switch (pri) {
                case Log.VERBOSE:
                    Log.v(TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
            }
        }
    }

    /**
     * Tries the stores in a fixed order and stops at the first found result. The order is the
     * local ANDROID_ key; while offline, the offline ANDROID_ and plain keys; then findValue for
     * the ANDROID_ and plain keys; then the local plain key; then the default. Online, key "theme"
     * runs findLocalValue("ANDROID_theme"), findValue("ANDROID_theme"), findValue("theme") and
     * findLocalValue("theme").
     */
    private <T> T readValue(ValueStore<T> valueStore, String key, T defaultValue) {
        // Read once, so a connectivity change during the call does not alter which stores are
        // tried.
        boolean isConnected = Connectivity.isConnected();

        ValueStore.Result<T> result = valueStore.findLocalValue("ANDROID_" + key, null);

        // Offline stores are consulted only when disconnected, with the prefixed key before the
        // plain key.
        if (!isConnected && !result.isFound()) {
            result = valueStore.findOfflineValue("ANDROID_" + key, defaultValue);
        }

        if (!isConnected && !result.isFound()) {
            result = valueStore.findOfflineValue(key, defaultValue);
        }

        if (!result.isFound()) {
            result = valueStore.findValue("ANDROID_" + key, defaultValue);
        }

        if (!result.isFound()) {
            // check for generic value if android one not available
            result = valueStore.findValue(key, defaultValue);
        }

        if (!result.isFound()) {
            result = valueStore.findLocalValue(key, defaultValue);
        }

        // When nothing is found anywhere, a Result with source "default" and found false wraps
        // defaultValue, so the log shows where the value came from.
        if (!result.isFound()) {
            result = new ValueStore.Result<>(key, "default", defaultValue, false);
        }

        logResult(Log.INFO, result);

        return result.getValue();
    }

    /**
     * Replaces each {:name:} token with getString(name); tokens whose value is null or empty stay
     * as written. For "Hi {:user:}" with user set to "Ann" the result is "Hi Ann", and null input
     * returns an empty string.
     */
    public static String expandPlaceholders(String textToProcess) {
        if (textToProcess != null) {
            Pattern pattern = Pattern.compile("\\{:([\\w]+):\\}");
            Matcher matcher = pattern.matcher(textToProcess);

            // The matcher scans the original text, so values that themselves contain tokens are
            // not expanded again. String.replace swaps every copy of a token at its first match.
            while (matcher.find()) {
                String longName = matcher.group();
                String shortName = longName.replace("{:", "").replace(":}", "");
                String matchValue = getString(shortName);
                if (!TextUtils.isEmpty(matchValue)) {
                    textToProcess = textToProcess.replace(longName, matchValue);
                }
            }
            return textToProcess;
        }
        return "";
    }

    /**
     * Delegates to the BitmapLoader built with the current table; initialize must have run.
     */
    public static Bitmap getBitmap(String filePath, int width, int height) {
        checkInitialized();
        return instance.getCacheStore().loadBitmap(filePath, width, height);
    }

    // The names that the callers use for the accessors above.

    public static int getInt(String key, int defaultValue) {
        // Unboxes the Integer from getInteger into an int.
        return getInteger(key, defaultValue);
    }

    /**
     * Never returns null, since getNonNullString rejects a null default.
     */
    public static String requireString(String key, String defaultValue) {
        return getNonNullString(key, defaultValue);
    }

    public static String requireString(String key, int defaultValue) {
        return getNonNullString(key, defaultValue);
    }

    /**
     * Same as requireString(String, int): the default is a string resource id.
     */
    public static String getStringOrResource(String key, int defaultValue) {
        return getNonNullString(key, defaultValue);
    }

    /**
     * Resolves defaultValue as a boolean resource id before the lookup.
     */
    public static Boolean getBooleanOrResource(String key, int defaultValue) {
        return getBoolean(key, defaultValue);
    }

    /**
     * getStringOrDefault and getStringValue are identical, as are getString4 and getRawString;
     * each of them may return null.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getStringValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String getString4(String key) {
        return getString(key);
    }

    public static String getRawString(String key) {
        return getString(key);
    }

    /**
     * Comma-split array cached under the key alone, as in getStringArray(String, String[]).
     */
    public static String[] getStringArrayOrDefault(String key, String[] defaultValue) {
        return getStringArray(key, defaultValue);
    }

    /**
     * Gives an empty JSONObject rather than null on missing or bad text.
     */
    public static JSONObject getJsonObject(String key) {
        return getJSONObject(key);
    }

    /**
     * Can return defaultObject, including null.
     */
    public static JSONObject getJSONObjectOrDefault(String key, JSONObject defaultObject) {
        return getJSONObject(key, defaultObject);
    }

    /**
     * getJsonArray and getJSONArrayOrDefault both forward to getJSONArray(String, String) and give
     * an empty array on missing or bad text.
     */
    public static JSONArray getJsonArray(String key, String defaultVal) {
        return getJSONArray(key, defaultVal);
    }

    public static JSONArray getJSONArrayOrDefault(String key, String defaultVal) {
        return getJSONArray(key, defaultVal);
    }

}
