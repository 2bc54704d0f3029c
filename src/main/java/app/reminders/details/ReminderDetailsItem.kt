package app.reminders.details

import android.database.Cursor
import app.detail.SwitchCardSection
import app.items.FragmentRefProvider
import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminders.schedule.ReminderDetailsHandler
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject

/**
 * The reminder section of a session's details: a switch that shows whether the session's reminder is on and turns
 * it on or off; it is off and greyed once the reminder time has passed.
 */
class ReminderDetailsItem(
    private val handler: ReminderDetailsHandler,
    cursor: Cursor,
    detailsView: FragmentRefProvider,
    dataObject: DataObject,
) : SwitchCardSection<Reminder>(
    Reminder(handler.idOf(dataObject)), R.id.reminderSwitch, R.string.reminders_details_title, cursor, detailsView, dataObject
) {

    override suspend fun load(state: Reminder): Reminder = handler.load(state.objectIdentifier)

    override suspend fun toggle(state: Reminder): Reminder = handler.toggle(state)

    override fun isChecked(state: Reminder): Boolean = state.status == ReminderStatus.ReminderOn

    override fun isEnabled(state: Reminder): Boolean = state.status != ReminderStatus.ReminderDisabled
}
