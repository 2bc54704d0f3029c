/*
 * Exposes a stream of non-null session lists as a Flowable.
 */
package app.data.repository

import catalog.Session
import io.reactivex.Flowable

interface ItemSource {

    fun observeItems(): Flowable<List<Session>>
}
