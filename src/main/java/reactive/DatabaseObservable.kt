package reactive

import io.reactivex.Observable

/**
 * A stream of values read from the database.
 */
typealias DatabaseObservable<T> = Observable<T>
