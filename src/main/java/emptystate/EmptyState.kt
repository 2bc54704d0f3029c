package emptystate

import app.accessibility.AccessibilityStrings

/**
 * The texts an empty list shows.
 */
data class EmptyState(val title: String, val message: String) {
    companion object {
        /** The schedule's: no sessions to show. */
        @JvmStatic
        fun forSchedule(): EmptyState = AccessibilityStrings().let {
            EmptyState(it.scheduleEmptyViewEmptyTitle, it.scheduleEmptyViewEmptySubtitle)
        }
    }
}
