/*
 * Private Throwable subclass carrying an optional value, null by default.
 */
package app.database2

private class RollbackSignal(val value: Any? = null) : Throwable()
