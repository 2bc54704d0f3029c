package app.recommendations2

import android.graphics.drawable.Drawable

/**
 * Configures UI elements that should be displayed by each content card.
 */
interface CellDisplaySettings {

    /**
     * Default icon to show for recommendations.
     */
    val defaultIcon: Drawable

    /**
     * True if the recommendation phrase should be shown. The value is retrieved from
     * the advanced `matches_cell_show_phrase` setting.
     */
    val showPhrase: Boolean

    /**
     * True if the recommendation time should be shown. The value is retrieved from
     * the advanced `matches_cell_show_time` setting.
     */
    val showTime: Boolean

    /**
     * True if the recommendation favorite flag should be shown. The value is retrieved from
     * the advanced `matches_cell_show_favorite` setting.
     */
    val showFavorite: Boolean

    /**
     * True if the recommendation venue should be shown. The value is retrieved from
     * the advanced `matches_cell_show_venue` setting.
     */
    val showVenue: Boolean

    /**
     * List of subtypes for which the rating button should be shown.
     */
    val ratingButtonSubtypes: List<String>

    /**
     * List of subtypes for which the thumbnail should be displayed.
     */
    val thumbnailSubtypes: List<String>
}
