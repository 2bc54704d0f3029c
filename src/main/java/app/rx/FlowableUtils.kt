package app.rx

import lt.a_2
import lt.h_2
import lt.i_2

/**
 * createFlowable runs inside the h_2.A lambda, wrapping source with a_2.BUFFER.
 */
fun <T> deferBuffered(source: (i_2<T>) -> Unit): h_2<T> {
    return h_2.A { createFlowable(source) }
}

private fun <T> createFlowable(source: (i_2<T>) -> Unit): h_2<T> {
    return h_2.w(
        {
            e ->
            source.invoke(e)
        }
        , a_2.BUFFER)
}
