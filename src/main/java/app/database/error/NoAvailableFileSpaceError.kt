/*
 * A DatabaseError subtype that maps to its own file-space message.
 */
package app.database.error

public data class NoAvailableFileSpaceError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseError()
