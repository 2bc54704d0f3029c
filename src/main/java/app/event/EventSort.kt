package app.event

/**
 * How the event list is sorted: by date, title or location, or the most recently opened first.
 */
data class EventSort(val type: Int) {
    companion object {
        const val DATE = 0
        const val TITLE = 1
        const val LOCATION = 2
        const val RECENT = 3
    }
}
