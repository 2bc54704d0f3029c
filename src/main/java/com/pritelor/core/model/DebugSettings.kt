/*
 * Keeps debug flags in a private SharedPreferences file, reading and writing each one through a
 * delegate so no value is cached in memory. The preferences are opened lazily on the first flag
 * access. JvmName getters and getInstance give Java callers is-prefixed accessors and singleton
 * access.
 */
package com.pritelor.core.model

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller
import app.util.FeatureToggle
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

object DebugSettings {
    /**
     * Because this is lazy, Controller must already hold an app context when the first flag is
     * read or written.
     */
    private val preferences: SharedPreferences by lazy {
        Controller.getAppContext().getSharedPreferences("com.pritelor.core.settings.debug", Context.MODE_PRIVATE)
    }

    @get:JvmName("isDebugMode") var debugMode : Boolean by BooleanPrefDelegate("DEBUG_MODE", false)
    @get:JvmName("isAnalyticsInstantSync") var analyticsInstantSync: Boolean by BooleanPrefDelegate("DEBUG_ANALYTICS_INSTANT_SYNC", false)
    /**
     * The default follows FeatureToggle, evaluated once when the object is initialized rather than
     * on each read.
     */
    @get:JvmName("isDebugDisableDbVersionCheck") var debugDisableDbVersionCheck: Boolean by BooleanPrefDelegate("DEBUG_DISABLE_DB_VERSION_CHECK", FeatureToggle.isEnabled())
    @get:JvmName("isDebugDisableSslPinning") var debugDisableSslPinning: Boolean by BooleanPrefDelegate("DEBUG_DISABLE_SSL_PINNING", FeatureToggle.isEnabled())
    @get:JvmName("isShowComingSoonEvents") var showComingSoonEvents: Boolean by BooleanPrefDelegate("SHOW_COMING_SOON_EVENTS", false)
    @get:JvmName("isShowHiddenFeedback") var showHiddenFeedback: Boolean by BooleanPrefDelegate("DEBUG_SHOW_HIDDEN_FEEDBACK", false)

    @JvmStatic
    fun getInstance(): DebugSettings = this

    /**
     * This is true if either the stored flag or the feature toggle is on.
     */
    fun isDebugEnabled() = debugMode || FeatureToggle.isEnabled()

    private class BooleanPrefDelegate(
            private val key: String,
            private val defaultValue: Boolean
    ): ReadOnlyProperty<DebugSettings, Boolean> {

        // A key that was never written returns the default.
        override fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean {
            return thisRef.preferences.getBoolean(key, defaultValue)
        }

        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next getValue already sees the new value.
        operator fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean) {
            thisRef.preferences.edit().putBoolean(key, value).apply()
        }
    }
}
