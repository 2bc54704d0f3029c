/*
 * Caches SharedPreferences-backed stores by file name. The name is "prefs", followed by the event
 * title and then the sync user name, with characters outside letters, digits, dots and dashes
 * replaced. When a named store is first created, entries from an already cached store of the same
 * event without a user name are moved into it. The static map is guarded by the class lock, while
 * value access on each store uses that instance's lock.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import common.PreferenceEditor;

public final class SharedPrefsStore implements PreferenceEditor {
    /**
     * Maps a sanitized file name to its store. Migration and clearAll only see stores that are in
     * this map.
     */
    private static HashMap<String, SharedPrefsStore> instances = new HashMap<>();
    private final SharedPreferences prefs;

    private SharedPrefsStore(Context ctx, String prefsName) {
        this.prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Uses commit instead of apply, so every cached file is empty before this returns.
     */
    @SuppressLint({"ApplySharedPref"})
    public static synchronized void clearAll() {
        Collection<SharedPrefsStore> allVals = instances.values();
        Iterator<SharedPrefsStore> iterator = allVals.iterator();

        while(iterator.hasNext()) {
            SharedPrefsStore store = iterator.next();
            store.prefs.edit().clear().commit();
        }

    }

    // Moves every entry of the old preferences file into newInstance.
    private static boolean migrate(SharedPrefsStore newInstance, String oldPrefName, String currentPrefName) {
        // Only a store already cached under the old name is migrated; an old file on disk that was
        // never opened is not read.
        SharedPrefsStore oldPrefs = instances.get(oldPrefName);
        // With no user name the two names are equal, so nothing is migrated.
        if (oldPrefs != null && !oldPrefName.equals(currentPrefName)) {
            Iterator iterator = oldPrefs.prefs.getAll().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry pref = (Map.Entry) iterator.next();
                Object v = pref.getValue();
                String k = (String) pref.getKey();
                if (v instanceof String) {
                    newInstance.putString(k, (String) v);
                } else if (v instanceof Boolean) {
                    newInstance.putBoolean(k, (Boolean) v);
                } else if (v instanceof Integer) {
                    newInstance.putInt(k, (Integer) v);
                } else if (v instanceof Float) {
                    newInstance.putFloat(k, (Float) v);
                } else if (v instanceof Double) {
                    newInstance.putDouble(k, (Double) v);
                } else if (v instanceof Long) {
                    newInstance.putLong(k, (Long) v);
                } else if (v instanceof Set) {
                    newInstance.putStringSet(k, (Set) v);
                }

                // Entries of any other type are dropped without being copied.
                iterator.remove();
            }

            return true;
        } else {
            return false;
        }
    }

    public static synchronized SharedPrefsStore getDefault() {
        return getInstance(Controller.getAppContext(), ModelSetup.getEventTitleOrEmpty());
    }

    /**
     * Example: the title "My Expo" and user "a@b" give "prefs.My_Expo.a_b" as the current name and
     * "prefs.My_Expo" as the old name. A blank title falls back to the app's short title.
     */
    public static synchronized SharedPrefsStore getInstance(Context ctx, String eventTitle) {
        String eventSuffix = "";
        if (!TextUtils.isEmpty(eventTitle)) {
            eventSuffix = "." + eventTitle;
        } else if (!TextUtils.isEmpty(ModelSetup.getEventTitleOrEmpty())) {
            eventSuffix = "." + ModelSetup.getEventTitleOrEmpty();
        }

        eventSuffix = "prefs" + eventSuffix;
        String userName = GlobalPrefs.getInstance().getString("Sync_username", "");
        String currentPrefName = TextUtils.isEmpty(userName) ? eventSuffix : eventSuffix + "." + userName;
        String oldPrefName = eventSuffix.replaceAll("[^a-zA-Z0-9.-]", "_");
        currentPrefName = currentPrefName.replaceAll("[^a-zA-Z0-9.-]", "_");
        SharedPrefsStore instance = instances.get(currentPrefName);
        if (instance == null) {
            instance = new SharedPrefsStore(ctx, currentPrefName);
            // After a migration, the old store is removed from the map and its file is cleared.
            if (migrate(instance, oldPrefName, currentPrefName)) {
                SharedPrefsStore old = instances.get(oldPrefName);
                if (old != null) {
                    instances.remove(oldPrefName);
                    old.clear();
                }
            }

            instances.put(currentPrefName, instance);
        }

        return instance;
    }

    public static synchronized void reset() {
        // Stores created earlier keep working but are no longer reached by clearAll or by
        // migration.
        instances = new HashMap<>();
    }

    @Override
    public Map<String, ?> getAll() {
        return this.prefs.getAll();
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putStringSet(key, value);
        // apply writes to disk asynchronously, and the in-memory value can be read at once.
        e.apply();
    }

    @Override
    public final synchronized void putString(String key, String value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    @Override
    public final synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.prefs.getStringSet(key, defaultValue);
    }

    @Override
    public final synchronized boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Override
    public final synchronized void putInt(String key, int value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    @Override
    public final synchronized void putLong(String key, long value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    @Override
    public final synchronized String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    @Override
    public final synchronized boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    @Override
    public synchronized SharedPreferences getPreferences() {
        return this.prefs;
    }

    @Override
    public final synchronized int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    @Override
    public final synchronized long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    @Override
    public void clear() {
        // Unlike clearAll, this clears with apply, so the disk write finishes later.
        this.prefs.edit().clear().apply();
    }

    @Override
    public final synchronized void remove(String key) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.remove(key);
        e.apply();
    }

    public final synchronized double getDouble(String key, double def) {
        // Doubles are stored as floats, so precision is lost: 0.1 reads back as
        // 0.10000000149011612.
        return this.prefs.getFloat(key, (float) def);
    }

    public final synchronized float getFloat(String key, float def) {
        return this.prefs.getFloat(key, def);
    }

    public final synchronized void putDouble(String key, double value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putFloat(key, (float) value);
        e.apply();
    }

    public final synchronized void putFloat(String key, float value) {
        SharedPreferences.Editor e = this.prefs.edit();
        e.putFloat(key, value);
        e.apply();
    }
}
