/*
 * Flow collector adapter that wraps each value, including null, in Optional before passing it
 * downstream.
 */
package app.extensions

import kotlinx.coroutines.flow.FlowCollector
import java.util.Optional

class OptionalEmitter<T>(private val downstream: FlowCollector<Optional<T>>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(Optional.ofNullable(value) as Optional<T>)
    }

}
