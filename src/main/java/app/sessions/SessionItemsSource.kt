package app.sessions

import app.sessions.model.SessionItem
import io.reactivex.Observable

/**
 * Supplies the full session item list, wrapped in an Observable.
 */
interface SessionItemsSource {
    fun getItems(): Observable<List<SessionItem>>
}
