/*
 * Has no branch of its own, so it gets the general update message.
 */
package app.database.error

public data class InvalidVersionDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
