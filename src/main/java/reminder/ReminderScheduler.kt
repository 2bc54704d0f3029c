package reminder

import session.AppSession

/**
 * The reminder component that the core module registers; it holds the one app session.
 */
open class ReminderScheduler : ReminderComponent {
    private val session by lazy { AppSession() }

    override fun getAppSession(): AppSession = session
}
