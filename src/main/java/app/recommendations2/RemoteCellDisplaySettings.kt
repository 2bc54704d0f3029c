/*
 * Reads card display flags from Theme booleans, with venue off and the other three on by default,
 * and reads subtype lists from JSON array settings; each property read recomputes its value.
 */
package app.recommendations2

import android.graphics.drawable.Drawable
import app.res.Settings
import com.selbero.azimov.model.Theme
import ids.R

class RemoteCellDisplaySettings : CellDisplaySettings {

    override val showTime: Boolean
        get() = Theme.getBoolean("matches_cell_show_time", true)

    override val showFavorite: Boolean
        get() = Theme.getBoolean("matches_cell_show_favorite", true)

    override val defaultIcon: Drawable
        get() = Theme.DrawableBuilder.ofResource(R.drawable.default_icon).build()

    override val showPhrase: Boolean
        get() = Theme.getBoolean("matches_cell_show_phrase", true)

    override val showVenue: Boolean
        get() = Theme.getBoolean("matches_cell_show_venue", false)

    override val ratingButtonSubtypes: List<String>
        get() {
            val jsonArray = Settings.getJSONArray("CONFIG_recommendation_rating_show_button_for_subtypes", "[]")
            // Each array element is turned into a string by index, so a setting of ["et_demo"]
            // gives listOf("et_demo"), and an empty array gives an empty list.
            return (0 until jsonArray.length()).map { jsonArray.optString(it) }
        }

    override val thumbnailSubtypes: List<String>
        get() {
            val jsonArray = Settings.getJSONArray("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]")
            return (0 until jsonArray.length()).map { jsonArray.optString(it) }
        }
}
