/*
 * The four outcomes a LinkedIn login can report. Only Success carries the profile and the saved
 * session.
 */
package linkedin.login

import app.linkedin.api.LinkedInSession
import app.linkedin.model.Person

sealed class LoginResult {
    data class Success(val person: Person, val account: LinkedInSession) : LoginResult()
    data class Error(val message: String? = null, val reason: Throwable? = null) : LoginResult()
    object Cancelled : LoginResult()
    object LoadFailed : LoginResult()
}
