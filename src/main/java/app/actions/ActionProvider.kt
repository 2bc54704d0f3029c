package app.actions

import android.content.Context

/**
 * The actions a feature offers on its list items.
 */
interface ActionProvider {
    /** The colour of the label on the feature's list items. */
    fun labelColor(context: Context): Int
}
