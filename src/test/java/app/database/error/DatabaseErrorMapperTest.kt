/*
 * Verifies that DatabaseErrorMapper turns each kind of database failure into an error whose
 * message is a string resource of the Robolectric application and whose cause is the original
 * error. An HTTP error carries its code into the message, unknown exceptions get the generic
 * message, one WrappedDatabaseError layer is looked through, and an already localized error comes
 * back as the same object.
 */
package app.database.error

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.res.StringRes
import java.net.SocketTimeoutException
import net.sqlcipher.database.SQLiteException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseErrorMapperTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val mapper = DatabaseErrorMapper(context)

    @Test
    fun mapsEachErrorToItsMessageAndKeepsItAsCause() {
        // The code 4016 is passed as the format argument of the HTTP message.
        val http = HttpDatabaseUpdateError(4016)
        val mapped = mapper.mapError(http)
        assertEquals(context.getString(StringRes.http_database_update_error_msg, 4016), mapped.message)
        assertSame(http, mapped.cause)

        assertEquals(context.getString(StringRes.timeout_error_msg), mapper.mapError(SocketTimeoutException()).message)
        assertEquals(context.getString(StringRes.sql_error_msg), mapper.mapError(SQLiteException("x")).message)
        assertEquals(context.getString(StringRes.database_update_error_msg),
            mapper.mapError(InvalidVersionDatabaseUpdateError()).message)
        assertEquals(context.getString(StringRes.invalid_database_error_msg), mapper.mapError(InvalidDatabaseError()).message)
        // An exception outside the known kinds falls back to the generic message.
        assertEquals(context.getString(StringRes.generic_error_msg), mapper.mapError(IllegalStateException()).message)
    }

    @Test
    fun unwrapsOneWrapperAndReturnsLocalizedErrorsUnchanged() {
        val cause = DiffDatabaseUpdateError()
        // The wrapper itself is dropped: both message and cause come from the inner diff error.
        val mapped = mapper.mapError(WrappedDatabaseError(cause = cause))
        assertEquals(context.getString(StringRes.diff_database_update_error_msg), mapped.message)
        assertSame(cause, mapped.cause)

        val localized = LocalizedError("shown as is", null)
        // A LocalizedError inside a wrapper is returned as that very instance, not mapped again.
        assertSame(localized, mapper.mapError(WrappedDatabaseError(cause = localized)))
    }
}
