package app.messages

import io.reactivex.Observable

/**
 * Source of live data representing current count of all messages.
 *
 * Caller is responsible for moving data onto another thread if necessary.
 */
interface CountSource {
    fun observeCount(): Observable<Int>
}
