package app.rx

import io.reactivex.Observable

/**
 * Combines the latest list of every observable into one list, in the order of the sources. Null
 * sources are skipped; with none left, a single empty list is emitted.
 */
fun <T> List<Observable<List<T>>?>.mergeLatest(): Observable<List<T>> {
    val sources = filterNotNull()
    if (sources.isEmpty()) {
        return Observable.just(emptyList())
    }
    return Observable.combineLatest(sources) { latest: Array<Any> ->
        @Suppress("UNCHECKED_CAST")
        latest.flatMap { it as List<T> }
    }
}
