/*
 * Gives every recommendation the same details phrase, read from a SEMANTICS_ setting, and the same
 * details icon; the recommendation argument is never read, and the icon is built anew on each
 * call.
 */
package app.recommendations2

import android.graphics.drawable.Drawable
import app.res.Settings
import com.selbero.azimov.model.Theme
import ids.R
import recommendations.ContentItem

class DefaultDetailsAppearance : RecommendationDetailsAppearance {

    override fun getDefaultPhrase(recommendation: ContentItem): String =
        Settings.requireString("SEMANTICS_recommendation_details_display_default_phrase", R.string.recommendation_details_display_default_phrase)

    override fun getIcon(recommendation: ContentItem): Drawable =
        Theme.DrawableBuilder.ofResource(R.drawable.details_icon).build()
}
