/*
 * Resolves the four rich push titles through Settings.requireString. Each title has its own
 * settings key and passes the matching bundled string resource as the second argument. The display
 * settings stay abstract for subclasses to supply. Each getter resolves anew on every read instead
 * of caching the value.
 */
package app.richpush

import android.content.Context
import app.res.R
import app.res.Settings
import com.selbero.azimov.Controller

/**
 * The context defaults to the one from Controller and is used only to load the fallback string
 * resources.
 */
abstract class RichPushStrings(private val context: Context = Controller.getContext()) : RichPushConfig {

    override val richPushEmptyTitle: String
        get() = Settings.requireString(
                    "SEMANTICS_rich_push_empty_title",
                    context.getString(R.string.rich_push_empty_title))

    override val richPushDetailErrorTitle: String
        get() = Settings.requireString(
                    "SEMANTICS_rich_push_detail_error_title",
                    context.getString(R.string.rich_push_detail_error_title))

    override val richPushErrorTitle: String
        get() = Settings.requireString(
                    "SEMANTICS_rich_push_error_title",
                    context.getString(R.string.rich_push_error_title))

    override val richPushDetailErrorSubtitle: String
        get() = Settings.requireString(
                    "SEMANTICS_rich_push_detail_error_subtitle",
                    context.getString(R.string.rich_push_detail_error_subtitle))

}
