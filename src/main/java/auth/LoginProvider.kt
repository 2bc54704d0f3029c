package auth

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * A login service that a login screen drives: logs in with a username and password (one result,
 * true when logged in), and gives up a login that the screen left.
 */
interface LoginProvider {
    fun login(username: String, password: String): Observable<Boolean>

    fun logout(): Completable
}
