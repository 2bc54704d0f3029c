/*
 * A DatabaseUpdateError whose statusCode is formatted into its localized message.
 */
package app.database.error

public data class HttpDatabaseUpdateError(
    val statusCode: Int,
    override val message: String? = null,
    override val cause: Throwable? = null
) : DatabaseUpdateError()
