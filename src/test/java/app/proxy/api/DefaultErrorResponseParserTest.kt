/*
 * Checks DefaultErrorResponseParser, built on a Retrofit with a Gson converter. A failed
 * response's JSON error body maps onto ProxyMeetingResponse, a body that is not JSON yields null,
 * and a successful response yields its own body.
 */
package app.proxy.api

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DefaultErrorResponseParserTest {

    /**
     * No request is made here; Retrofit.Builder needs a base URL before it can build.
     */
    private val parser = DefaultErrorResponseParser(
        Retrofit.Builder()
            .baseUrl("http://127.0.0.1/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    )

    private fun failed(body: String) =
        Response.error<ProxyMeetingResponse>(409, body.toResponseBody("application/json".toMediaType()))

    @Test
    fun errorBodyIsReadAsTheTypedResponseAndAMalformedOneGivesNull() = runBlocking {
        // The JSON names msg and error_code land in message and code.
        val parsed = parser.parseMeetingResponse(failed("""{"msg":"Meeting is full","error_code":7}"""))
        assertEquals("Meeting is full", parsed?.message)
        assertEquals(7, parsed?.code)

        assertNull(parser.parseMeetingResponse(failed("<html>Bad gateway</html>")))

        val body = ProxyMeetingResponse(message = "ok")
        // assertSame shows that a successful response's body object is handed back as it is.
        assertSame(body, parser.parseMeetingResponse(Response.success(body)))
    }
}
