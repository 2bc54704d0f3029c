/*
 * Keeps one map per process behind a single instance, reached by getInstance or instance, with
 * values of mixed types under string keys. The typed getters convert any stored Number, so an int
 * put can be read back as a long or a double. Each read and write locks the instance, and
 * getIntOrLoad holds that lock across its check, load and read. A second thread asking for the
 * same key therefore waits, then finds the key, and the loader runs once.
 */
package com.selbero.azimov.model;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of settings values and other answers read from the event database, by key.
 * It is emptied when the model is set up again or the locale changes. A cached null stays a hit.
 */
public final class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    private final Map<String, Object> values = new HashMap<>();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public static SettingsStore instance() {
        return INSTANCE;
    }

    /** Computes an int once for the key and caches it. */
    public interface ValueLoader {
        int run();
    }

    public static int getIntOrLoad(String key, ValueLoader loader) {
        SettingsStore store = getInstance();
        synchronized (store) {
            // The loader runs while the lock is held, so a slow loader blocks every other read and
            // write until it returns.
            if (!store.contains(key)) {
                store.putInt(key, loader.run());
            }
            // If the key already holds something that is not a Number, such as a String, this
            // returns 0 and the loader is not run again.
            return store.getInt(key, 0);
        }
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        // A key stored with null returns null here, not the default, because only contains
        // decides. A value that is not a String makes the cast throw.
        return contains(key) ? (String) get(key) : defaultValue;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Unlike getString, a cached null or a value of another type falls back to the default
        // here.
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        // Converts with intValue, so a stored double 2.9 reads as 2 and a stored long 3000000000
        // wraps to a negative int.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }
}
