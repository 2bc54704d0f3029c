/*
 * Invokes a function returning a function, then invokes that result's value.
 */
package app.database2

fun (() -> () -> Any?).unwrap(): Any? = this.unwrapNestedProvider()

private fun <T> (() -> () -> T).unwrapNestedProvider(): T = this.invoke().invoke()
