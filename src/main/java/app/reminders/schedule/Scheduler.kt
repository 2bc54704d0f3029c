package app.reminders.schedule

import ads.AdvertisingBannerObject
import android.content.Context
import app.actions.ActionDefinition
import app.reminders.ReminderComponent

/**
 * The reminder action that the reminder component installs in the action registry: sessions offer a reminder.
 */
open class Scheduler(
    val context: Context,
    val component: ReminderComponent,
) : ActionDefinition(AdvertisingBannerObject.REMINDER)
