package app.extensions

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lt.r_2
import vv.i_2
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * The context is passed to i_2.e together with this flow.
 */
@JvmOverloads
fun <T> Flow<T>.toObservable(context: CoroutineContext = EmptyCoroutineContext): r_2<T> = i_2.e(this, context)

/**
 * Wraps every emitted value in an [Optional], so null values can pass through the observable.
 */
@JvmOverloads
fun <T> Flow<T>.toOptionalObservable(context: CoroutineContext = EmptyCoroutineContext): r_2<Optional<T>> {
    val flow = object : Flow<Optional<T>> {
        override suspend fun collect(collector: FlowCollector<Optional<T>>) {
            // Each collection collects the source flow again and wraps every value before it
            // reaches the downstream collector.
            this@toOptionalObservable.collect(OptionalEmitter(collector))
        }

    }
    return i_2.e(flow, context)
}
