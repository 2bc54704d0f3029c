package app.today.ui

import app.repository.TodayRepository.TodaySession
import app.sessions.model.SessionItem
import app.today.greeting.TodaySemantics
import com.pritelor.core.model.EventType
import com.pritelor.library.feature.today.view.ActionItem
import java.time.ZonedDateTime
import schedule.sessionlist.DateFormatter

/**
 * Turns the Today list's sessions into its cards: grouped into today, tomorrow and the coming days (each group under
 * its title, which opens the schedule at path), each session made a card by the transformer registered for its type,
 * or the list's own session card, which opens the session's details.
 */
open class TodayPathSource(
    private val dateFormatter: DateFormatter,
    private val path: String,
    private val transformers: Map<EventType, (DateFormatter, SessionItem) -> Card>,
) {

    open fun getCards(sessions: List<SessionItem>, now: ZonedDateTime, semantics: TodaySemantics): List<Card> {
        val today = now.toLocalDate()
        val groups = sessions.groupBy { session ->
            val day = (session as? TodaySession)?.start?.withZoneSameInstant(now.zone)?.toLocalDate()
            when (day) {
                today -> semantics.getListSectionTodayHeader()
                today.plusDays(1) -> semantics.getListSectionTomorrowHeader()
                else -> semantics.getListSectionUpcomingSessions()
            }
        }
        val order = listOf(
            semantics.getListSectionTodayHeader(),
            semantics.getListSectionTomorrowHeader(),
            semantics.getListSectionUpcomingSessions(),
        )
        return order.filter { groups.containsKey(it) }.flatMap { title ->
            listOf<Card>(TodaySectionCard(title, ActionItem(path))) + groups.getValue(title).map(::toCard)
        }
    }

    protected open fun toCard(session: SessionItem): Card =
        transformers[session.meetingId.type]?.invoke(dateFormatter, session)
            ?: TodaySessionCard(
                session.meetingId,
                session.name,
                (session as? TodaySession)?.let { dateFormatter.formatRange(it.start, it.stop).first } ?: "",
                ActionItem("/event/${session.meetingId.id}"),
            )
}
