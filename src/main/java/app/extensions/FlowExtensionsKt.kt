@file:JvmName("FlowExtensionsKt")

package app.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The context is passed to asObservable together with this flow.
 */
@JvmOverloads
fun <T : Any> Flow<T>.toObservable(context: CoroutineContext = EmptyCoroutineContext): Observable<T> = asObservable(context)

/**
 * Wraps every emitted value in an [Optional], so null values can pass through the observable.
 */
@JvmOverloads
fun <T> Flow<T>.toOptionalObservable(context: CoroutineContext = EmptyCoroutineContext): Observable<Optional<T>> {
    val flow = object : Flow<Optional<T>> {
        override suspend fun collect(collector: FlowCollector<Optional<T>>) {
            // Each collection collects the source flow again and wraps every value before it
            // reaches the downstream collector.
            this@toOptionalObservable.collect(OptionalEmitter(collector))
        }

    }
    return flow.asObservable(context)
}
