package app.messages

import app.today.TodayItem
import io.reactivex.Observable

/**
 * Source of live data representing current set of messages.
 *
 * Caller is responsible for moving data onto another thread if necessary.
 */
interface MessageSource {
    fun observe(): Observable<List<TodayItem>>
}
