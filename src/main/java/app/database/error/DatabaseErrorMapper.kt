/*
 * Turns any Throwable into a LocalizedError whose message is a localized string chosen by the
 * error's type. mapError first removes one WrappedDatabaseError layer and returns errors that are
 * already LocalizedError unchanged. Otherwise it walks type checks in order. Subtypes come before
 * their parents, so moving a DatabaseUpdateError or DatabaseError branch above its subtypes would
 * hide their specific messages.
 */
package app.database.error

import android.content.Context
import app.res.StringRes
import java.net.SocketTimeoutException
import net.sqlcipher.SQLException

class DatabaseErrorMapper(private val context: Context) {

    fun mapError(e: Throwable): LocalizedError {
        // Only one wrapper level is removed. A wrapper with a null cause leaves null here, so
        // every type check fails and the generic message applies.
        val actualError = if (e is WrappedDatabaseError) e.cause else e

        val localizedMessage = if (actualError is LocalizedError) {
            // This return leaves the whole function, so an already-localized error is returned as
            // is rather than wrapped again.
            return actualError
        } else if (actualError is SocketTimeoutException) {
            context.getString(StringRes.timeout_error_msg)
        } else if (actualError is SQLException) {
            context.getString(StringRes.sql_error_msg)
        } else if (actualError is InvalidDatabaseError) {
            context.getString(StringRes.invalid_database_error_msg)
        } else if (actualError is NoAvailableFileSpaceError) {
            context.getString(StringRes.no_available_file_space_error_msg)
        } else if (actualError is RequiredDatabaseNotFoundError) {
            context.getString(StringRes.required_database_not_found_error_msg)
        } else if (actualError is FullDatabaseUpdateError) {
            context.getString(StringRes.full_database_update_error_msg)
        } else if (actualError is DiffDatabaseUpdateError) {
            context.getString(StringRes.diff_database_update_error_msg)
        } else if (actualError is HttpDatabaseUpdateError) {
            // The status code is formatted into the string resource, for example statusCode 503
            // fills its placeholder.
            context.getString(StringRes.http_database_update_error_msg, actualError.statusCode)
        } else if (actualError is DatabaseUpdateError) {
            // This branch also catches DatabaseUpdateError subtypes without their own branch, such
            // as InvalidVersionDatabaseUpdateError.
            context.getString(StringRes.database_update_error_msg)
        } else if (actualError is DatabaseError) {
            context.getString(StringRes.database_error_msg)
        } else {
            context.getString(StringRes.generic_error_msg)
        }

        // The unwrapped error, not the wrapper, becomes the cause, and it may be null.
        return LocalizedError(localizedMessage, actualError)
    }
}
