package app.recommendations2

import android.graphics.drawable.Drawable
import recommendations.ContentItem

/**
 * Both methods take the item, so an implementation can vary the phrase or icon per recommendation.
 */
interface RecommendationDetailsAppearance {

    /**
     * Resolve the icon to be displayed in the details of the [recommendation].
     */
    fun getIcon(recommendation: ContentItem): Drawable

    /**
     * Default phrase to be displayed for the [recommendation].
     */
    fun getDefaultPhrase(recommendation: ContentItem): String
}
