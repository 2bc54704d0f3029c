package com.selbero.azimov.model.json

import app.res.Settings

/**
 * Which sessions may be put on the agenda by interest: the session types of the setting
 * CONFIG_interests_session_types (a JSON array of type names; missing or empty means all).
 */
class FavConfig {

    fun isFavoritable(typeName: String?): Boolean {
        val types = Settings.getJSONArray("CONFIG_interests_session_types")
        if (types == null || types.length() == 0) {
            return true
        }
        return (0 until types.length()).any { types.optString(it) == typeName }
    }

    companion object {
        @JvmStatic
        fun getInstance(): FavConfig = FavConfig()
    }
}
