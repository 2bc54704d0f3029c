/*
 * Declares typed reads and writes over one SharedPreferences file. Each getter takes the value to
 * return when the key is absent, and getPreferences hands out the platform object itself for
 * callers that need it directly.
 */
package common;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A store of key-value preferences over one SharedPreferences file.
 */
public interface PreferenceEditor {

    Map<String, ?> getAll();

    boolean contains(String key);

    void remove(String key);

    void clear();

    SharedPreferences getPreferences();

    void putString(String key, String value);

    String getString(String key, String defaultValue);

    void putStringSet(String key, Set<String> value);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    void putInt(String key, int value);

    int getInt(String key, int defaultValue);

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);
}
