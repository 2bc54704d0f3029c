/*
 * Streams the repository's item count, replacing any error with a single 0 and then completing.
 */
package app.messages

import app.localdata.ItemSource
import io.reactivex.Observable

class UnreadCountSource(private val repository: ItemSource) : CountSource {
    override fun observeCount(): Observable<Int> {
        return repository.countItems().toObservable()
            .onErrorReturn { 0 }
    }
}
