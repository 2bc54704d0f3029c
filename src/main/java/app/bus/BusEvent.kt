package app.bus

import app.events2.FavoriteChangeEvent

/**
 * An event on the app session's event stream.
 */
sealed class BusEvent {
    /**
     * Favorites changed.
     */
    class FavoriteEvent(private val change: FavoriteChangeEvent) : BusEvent() {
        fun change(): FavoriteChangeEvent = change
    }
}
