/*
 * Function that accepts any value, including null, and does nothing.
 */
package app.util2

import functions.ThrowingFunction

internal object NoOpConsumer : ThrowingFunction<Any?, Unit> {

    override fun apply(o: Any?) = consume(o)

    fun consume(o: Any?) {}
}
