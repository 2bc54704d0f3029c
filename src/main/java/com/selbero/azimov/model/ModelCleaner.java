package com.selbero.azimov.model;

import app.res.Settings;

/**
 * Drops what the model keeps between reads (cached settings, projections, pages and theme), so the
 * next reads come from the current database.
 */
public final class ModelCleaner {
    private static final ModelCleaner INSTANCE = new ModelCleaner();

    private ModelCleaner() {
    }

    public static ModelCleaner getInstance() {
        return INSTANCE;
    }

    public void clear() {
        SettingsStore.getInstance().clear();
        Settings.reset();
        Event.clearProjectionCache();
        HtmlPage.clearCache();
        Theme.clearCaches();
    }
}
