/*
 * Declares an asynchronous request to send a login email, with an optional channel id.
 */
package app.login2

import io.reactivex.Single
import login.LoginEmailResult

interface LoginEmailClient {
    fun sendLoginEmail(eventCode: String, email: String, channelId: String?): Single<LoginEmailResult>
}
