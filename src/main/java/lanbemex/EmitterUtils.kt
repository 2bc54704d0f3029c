package lanbemex

import io.reactivex.SingleEmitter

/**
 * Ends a single with an error unless its subscriber has gone, so that no error goes undelivered.
 */
object EmitterUtils {

    fun <T> emitError(emitter: SingleEmitter<T>, error: Throwable) {
        emitter.tryOnError(error)
    }

    /**
     * Nothing was found for the request: the single ends with the given error.
     */
    fun <T> emitNotFound(emitter: SingleEmitter<T>, error: Throwable) {
        emitter.tryOnError(error)
    }
}
