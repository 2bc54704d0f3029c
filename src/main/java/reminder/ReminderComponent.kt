package reminder

import app.components.Component
import session.AppSession

/**
 * Hands out the app session whose event stream the reminder and push parts listen to.
 */
interface ReminderComponent : Component {
    fun getAppSession(): AppSession
}
