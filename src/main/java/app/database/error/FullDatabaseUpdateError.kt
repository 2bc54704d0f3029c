/*
 * A DatabaseUpdateError subtype with its own message in DatabaseErrorMapper.
 */
package app.database.error

public data class FullDatabaseUpdateError(
    override val message: String? = null,
    override val cause: Throwable? = null,
) : DatabaseUpdateError()
