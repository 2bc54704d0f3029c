/*
 * Builds the reminder_action.v1 analytics event for a reminder on a data object. The whole
 * parameter map is filled once, at construction, from both arguments.
 */
package app.reminder

import ads.AdvertisingBannerObject
import analytics.AnalyticsEvent
import app.reminder2.Reminder
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName
import java.util.Locale

internal class ReminderActionPayload(dataObject: DataObject, reminder: Reminder) : AnalyticsEvent {

    private val eventName = "reminder_action.v1"
    override val params: MutableMap<String, Any?>

    override val name: String get() = eventName

    init {
        // Uppercases only the first character of the status text using the default locale, so
        // "snoozed" becomes "Snoozed"; a null status stays null.
        val status = reminder.status?.toString()?.let { original ->
            if (original.isNotEmpty()) {
                "${original[0].titlecase(Locale.getDefault())}${original.substring(1)}"
            } else {
                // An empty status string is passed through unchanged, since it has no first
                // character.
                original
            }
        }

        // The action is always the REMINDER constant's name, whatever the status.
        this.params = mutableMapOf(
            "action" to AdvertisingBannerObject.REMINDER.name,
            "actionValue" to status,
            "objectId" to dataObject.serialNumber,
            "originalSerial" to dataObject.originalSerial,
            "objectType" to dataObject.typeName(),
            "objectSubType" to dataObject.detailsDisplayType
        )
    }

}
