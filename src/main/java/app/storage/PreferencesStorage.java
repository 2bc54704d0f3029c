package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.CrashManager;

/**
 * Writes the crash manager's values to a preferences file, so they outlive the process.
 */
public class PreferencesStorage implements CrashManager.Storage {

    private final SharedPreferences preferences;

    public PreferencesStorage(Context context) {
        preferences = context.getSharedPreferences("crash_info", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
