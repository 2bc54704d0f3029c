package app.sessions

import agenda.SessionItem
import lt.r_2

/**
 * Supplies the full session item list, wrapped in r_2.
 */
interface SessionItemsSource {
    fun getItems(): r_2<List<SessionItem>>
}
