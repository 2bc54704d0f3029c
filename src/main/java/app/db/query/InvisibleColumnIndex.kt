package app.db.query

import app.social.types.VisibilityState

/**
 * Gives queries the stored column value that marks the invisible visibility state.
 */
internal object InvisibleColumnIndex {

    /**
     * database value stored for the invisible [VisibilityState]
     */
    val columnValue: Int = VisibilityState.invisible.dbColumnValue
}
