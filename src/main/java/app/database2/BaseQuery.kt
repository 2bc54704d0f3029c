/*
 * Abstract generic base whose execute method throws NullPointerException whenever called.
 */
package app.database2

abstract class BaseQuery<RowType> {

    fun execute() {
        throw NullPointerException()
    }
}
