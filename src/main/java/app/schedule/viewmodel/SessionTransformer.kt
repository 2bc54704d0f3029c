/*
 * Maps a catalog Session to a SessionViewModel, building its MeetingId from the session event type
 * and the session's id.
 */
package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import catalog.Session
import com.pritelor.core.model.MeetingId
import app.sessions2.SessionTypes
import listitems.SectionItem
import listitems.SessionViewModel
import kotlin.reflect.KClass

/**
 * The row of a catalog session that a page lists as it is.
 */
open class SessionTransformer : SessionManager<Session, SessionViewModel> {
    override val type: KClass<Session> = Session::class

    /**
     * Times pass through unconverted, missing actions become an empty map, and the track is the
     * first category's id, or null when there are no categories.
     */
    override fun createViewModel(item: Session, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): SessionViewModel =
        SessionViewModel(
            MeetingId(SessionTypes.sessionEventType(), item.id), item.title, item.timeStart, item.timeStop, false,
            item.venue, actions ?: emptyMap(), sectionViewModel, null, null, item.categories.firstOrNull()?.id,
            item.pictureUrl, item.subtitle, item.timeDisplay
        )
}
