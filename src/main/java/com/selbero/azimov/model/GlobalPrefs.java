/*
 * Keeps one process-wide wrapper around the private shared preferences file "prefsGlobal". It is
 * created on the first getInstance call, and clearInstance drops it so the next call opens the
 * file again. Reads go straight to SharedPreferences. Each write opens an editor and commits with
 * apply, so the value is visible in memory at once and written to disk in the background.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

import java.util.Map;
import java.util.Set;

import common.PreferenceEditor;

public class GlobalPrefs implements PreferenceEditor {

	private final SharedPreferences prefs;
	/**
	 * Created lazily under the class lock and reset to null by clearInstance.
	 */
	private static GlobalPrefs instance;

	private GlobalPrefs() {
		prefs = Controller.getInstance().getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
	}

	public static synchronized GlobalPrefs getInstance() {
		if (instance==null) {
			instance = new GlobalPrefs();
		}
		return instance;
	}

	/**
	 * Leaves the stored values untouched; only the next getInstance call builds a fresh wrapper.
	 */
	public static synchronized void clearInstance() {
		instance = null;
	}

	@Override
	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	@Override
	public final synchronized boolean contains(String key) {
		return prefs.contains(key);
	}

	@Override
	public final synchronized void remove(String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.apply();
	}

	@Override
	public void putStringSet(String key, Set<String> value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet(key, value);
		editor.apply();
	}

	@Override
	public final synchronized void putString(String key,String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	@Override
	public final synchronized void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues) {
		return prefs.getStringSet(key, defValues);
	}

	@Override
	public final synchronized void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	@Override
	public final synchronized void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	@Override
	public final synchronized String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * Hands out the underlying SharedPreferences, so callers can read or edit it without going
	 * through this wrapper.
	 */
	@Override
	public synchronized SharedPreferences getPreferences() {
		return prefs;
	}

	@Override
	public final synchronized int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	@Override
	public final synchronized long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	@Override
	public final synchronized boolean getBoolean(String key,boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	@Override
	public void clear() {
		// Removes every key in this file with a single apply.
		prefs.edit().clear().apply();
	}
}
