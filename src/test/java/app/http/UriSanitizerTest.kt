package app.http

import android.net.Uri
import app.http.UriSanitizer.toSafeString
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriSanitizerTest {

    @Test
    fun credentialsAndQueryAreLeftOutAndAllFormsAgree() {
        val address = "https://user:secret@events.example:8443/login?token=abc"

        val safe = UriSanitizer.toSafeString(Uri.parse(address))

        assertFalse(safe.contains("secret"))
        assertFalse(safe.contains("token"))
        assertEquals(safe, address.toSafeString())
        assertEquals(safe, address.toHttpUrl().toSafeString())
    }
}
