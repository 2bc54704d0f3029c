package app.reminders.details

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.detail.BaseCardSection
import app.items.DetailsItem.Status
import app.items.FragmentRefProvider
import app.reminder2.Reminder
import app.reminder2.ReminderStatus
import app.reminders.schedule.ReminderDetailsHandler
import app.util.LogUtil
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reminder section of a session's details: a switch that shows whether the session's reminder is on and turns
 * it on or off; it is off and greyed once the reminder time has passed.
 */
class ReminderDetailsItem(
    private val handler: ReminderDetailsHandler,
    cursor: Cursor,
    detailsView: FragmentRefProvider,
    dataObject: DataObject,
) : BaseCardSection(cursor, detailsView, dataObject) {

    private var scope = MainScope()
    private var reminder = Reminder(handler.idOf(dataObject))
    private var switch: SwitchCompat? = null

    override fun createView(parent: ViewGroup): View =
        SwitchCompat(parent.context).also { view ->
            view.id = R.id.reminderSwitch
            view.text = title ?: parent.context.getString(R.string.reminders_details_title)
            view.setOnClickListener { toggle() }
            switch = view
            show()
            load()
        }

    private fun load() {
        scope.launch {
            reminder = runCatching { withContext(Dispatchers.IO) { handler.load(reminder.objectIdentifier) } }
                .onFailure { LogUtil.logWarning(TAG, "load: $it") }
                .getOrDefault(reminder)
            show()
            notifyReady()
        }
    }

    private fun toggle() {
        scope.launch {
            reminder = runCatching { withContext(Dispatchers.IO) { handler.toggle(reminder) } }
                .onFailure { LogUtil.logWarning(TAG, "toggle: $it") }
                .getOrDefault(reminder)
            show()
        }
    }

    private fun show() {
        switch?.apply {
            isChecked = reminder.status == ReminderStatus.ReminderOn
            isEnabled = reminder.status != ReminderStatus.ReminderDisabled
        }
    }

    override fun getStatus(): Status = if (model.isType("event")) Status.VISIBLE else Status.HIDDEN

    override fun onDestroy() {
        scope.cancel()
        scope = MainScope()
        switch = null
        super.onDestroy()
    }

    private companion object {
        const val TAG = "ReminderDetailsItem"
    }
}
