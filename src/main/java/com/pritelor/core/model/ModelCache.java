package com.pritelor.core.model;

import app.core.SyncPrefs;

import common.PreferenceEditor;

/**
 * The model's stored values for the current user (the user's preference store), for parts that
 * keep small user choices such as filters and the at-home time zone.
 */
public class ModelCache {

    public PreferenceEditor getPreferences() {
        return SyncPrefs.getUserPrefs();
    }
}
