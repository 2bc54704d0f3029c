package app.reminders.schedule

import app.reminder2.Reminder
import app.reminders.ReminderComponent
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.flow.first

/**
 * The reminder of a session's details: its display style name (details_display.style), the session's reminder id,
 * and the reading and toggling of its status through the reminder component.
 */
open class ReminderDetailsHandler {

    fun getName(): String = NAME

    /** A session's reminder is keyed by its serial. */
    open fun idOf(dataObject: DataObject): MeetingId = MeetingId(EventType("session"), dataObject.serial.toString())

    open suspend fun load(id: MeetingId): Reminder = component().reminderController.observeReminders(listOf(id)).first()

    /** Turns the reminder on or off (a disabled one stays as it is), sends the analytics event and sets the alarm. */
    open suspend fun toggle(reminder: Reminder): Reminder = component().createAnalyticsTracker().toggleReminder(reminder)

    protected fun component(): ReminderComponent = Product.getInstance().getComponent(ReminderComponent::class.java)

    companion object {
        const val NAME = "reminders"

        val instance = ReminderDetailsHandler()
    }
}
