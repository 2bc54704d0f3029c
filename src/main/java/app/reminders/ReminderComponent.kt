/*
 * Builds and wires the reminder feature: a notification channel, a scheduler for the action
 * registry, an AlarmReminderScheduler, an analytics handler and one shared controller. The
 * controller is built lazily on first read of reminderController. It combines the database-backed
 * data source with the reminder scheduler on an IO coroutine scope. Each create method is open and
 * builds new objects per call, so subclasses can replace parts.
 */
package app.reminders

import android.content.Context
import android.os.Build
import metrics.MetricsComponent
import app.components.Component
import app.events.EventRepository
import app.events.LocalDataReminderSource
import app.db.query.DatabaseObservable
import app.events.UserSessionObservable
import app.extensions.get
import app.reminders.config.ReminderConfig
import app.reminders.controller.ReminderController
import app.reminders.semantics.Semantics
import app.reminders.schedule.Scheduler
import app.reminders2.ReminderHandler
import app.reminders3.AlarmReminderScheduler
import app.reminders3.NotificationHelper
import app.reminders3.ReminderScheduler
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.reminders.feature.data.local.RemindersTable
import io.reactivex.schedulers.Schedulers
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

open class ReminderComponent(
    private val context: Context,
    private val product: Product,
) : Component {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
     * controller and one scope. The SupervisorJob keeps one failed child coroutine from cancelling
     * the others.
     */
    private val controllerLazy =
        lazy {
            ReminderController(
                dataSource = createDataSource(),
                repository = createRepository(),
                scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
            )
        }

    /**
     * Create a notification channel in the notification manager which can be
     * used when creating notifications.
     */
    open fun createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nameCharSequence = context.getString(R.string.reminders_channel_name)
            NotificationHelper.createChannel(
                context = context,
                channelId = "com.pritelor.reminders",
                channelName = nameCharSequence,
                description = context.getString(R.string.reminders_channel_description),
            )
        }
    }

    open fun createNotifier(): ReminderConfig {
        return ReminderConfig()
    }

    /**
     * Create the scheduler that gets installed into the action component.
     */
    open fun createScheduler(): Scheduler {
        return Scheduler(
            context = context,
            component = this,
        )
    }

    open val reminderController: ReminderController
        get() = getController()

    open fun createPreferences(): Semantics = Semantics()

    /**
     * Create a reminder scheduler
     */
    open fun createRepository(): ReminderScheduler {
        // Calls createNotifier and createPreferences afresh, so this scheduler gets its own
        // ReminderConfig and Semantics.
        return AlarmReminderScheduler(
            context = context,
            config = createNotifier(),
            semantics = createPreferences(),
            appInfoProvider = product[AppInfoProvider::class],
        )
    }

    /**
     * Create a [ReminderHandler].
     */
    open fun createAnalyticsTracker(): ReminderHandler {
        // Reading reminderController here builds the lazy controller if it does not exist yet.
        return ReminderHandler(
            reminderController,
            product[MetricsComponent::class].analyticsTrackUseCase,
        )
    }


    open fun createDataSource(): EventRepository {
        // On the IO scheduler, the reminders table is migrated before the writable database is
        // exposed. replay(1) with refCount shares one upstream subscription and hands the latest
        // database to late subscribers until all of them unsubscribe.
        val userObservable =
            UserSessionObservable()
                .subscribeOn(Schedulers.io())
                .map {
                    it.migrate(RemindersTable)
                    it.writableDatabase
                }
                .replay(1)
                .refCount()

        val scheduleObservable =
            DatabaseObservable()
                .subscribeOn(Schedulers.io())
                .replay(1)
                .refCount()

        return LocalDataReminderSource(
            userDatabase = userObservable,
            scheduleDatabase = scheduleObservable,
            config = createNotifier(),
            currentTimeProvider = { Instant.now() },
        )
    }

    private fun getController(): ReminderController {
        return controllerLazy.value
    }
}
