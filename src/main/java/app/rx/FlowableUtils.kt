/*
 * Wraps an emitter callback in a Flowable that is built anew for each subscriber, so source runs
 * once per subscription with its own emitter. BUFFER keeps every unrequested item with no size
 * limit.
 */
package app.rx

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

/**
 * createFlowable runs inside the Flowable.defer lambda, wrapping source with BackpressureStrategy.BUFFER.
 */
fun <T> deferBuffered(source: (FlowableEmitter<T>) -> Unit): Flowable<T> {
    return Flowable.defer { createFlowable(source) }
}

private fun <T> createFlowable(source: (FlowableEmitter<T>) -> Unit): Flowable<T> {
    return Flowable.create(
        {
            e ->
            source.invoke(e)
        }
        , BackpressureStrategy.BUFFER)
}
