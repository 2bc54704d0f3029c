package app.sessions2

import app.actions.model.ActionCategory
import app.data2.EventFavorites
import sessions.ScheduleSession

/**
 * Which sessions the user put on the agenda: the favorite ones, and the ones that an action of the
 * given categories marks (their "in_agenda" extra data).
 */
class FilterSetStoreTemplate(
    private val categories: Set<ActionCategory>
) {

    fun contains(session: ScheduleSession): Boolean {
        val serial = session.id.id.toLongOrNull()
        if (serial != null && EventFavorites.isFavorite(serial)) {
            return true
        }
        return categories.any { session.attributes?.get(it.key) == true }
    }
}
