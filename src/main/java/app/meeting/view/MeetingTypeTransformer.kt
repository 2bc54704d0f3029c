package app.meeting.view

import app.sessions.model.SessionItem
import app.today.ui.Card
import app.today.ui.TodaySessionCard
import com.pritelor.library.feature.today.view.ActionItem
import schedule.ScheduleMeetingItem
import schedule.sessionlist.DateFormatter

/**
 * Makes the Today screen's card of a meeting: its name and time range; a tap opens the meeting.
 */
open class MeetingTypeTransformer : (DateFormatter, SessionItem) -> Card {
    override fun invoke(dateFormatter: DateFormatter, session: SessionItem): Card {
        val meeting = session as? ScheduleMeetingItem
        return TodaySessionCard(
            session.meetingId,
            session.name,
            meeting?.let { dateFormatter.formatRange(it.timeStart, it.timeStop).first } ?: "",
            ActionItem("/meeting/${session.meetingId.id}")
        )
    }
}
