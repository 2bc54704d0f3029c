/*
 * An internal wrapper whose cause DatabaseErrorMapper unwraps one level before mapping.
 */
package app.database.error

internal data class WrappedDatabaseError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : Throwable()
