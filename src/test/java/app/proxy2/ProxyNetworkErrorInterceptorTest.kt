/*
 * Checks that ProxyNetworkErrorInterceptor turns network failures into HTTP responses whose JSON
 * body carries a msg text. A refused connection gives 503, a read timeout 408, and an IOException
 * thrown further down the chain 400. call builds a fresh client with this interceptor added first,
 * so it wraps every interceptor added after it.
 */
package app.proxy2

import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProxyNetworkErrorInterceptorTest {

    /**
     * The 200 ms read timeout keeps the silent-server case short, and turning off retries makes a
     * refused connection fail once.
     */
    private fun call(url: String, vararg after: Interceptor): Pair<Int, String> {
        val client = OkHttpClient.Builder()
            .addInterceptor(ProxyNetworkErrorInterceptor())
            .apply { after.forEach { addInterceptor(it) } }
            .readTimeout(200, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().use {
            // Reads the msg field from the body that the interceptor produced in place of a server
            // reply.
            return it.code to JSONObject(it.body!!.string()).getString("msg")
        }
    }

    @Test
    fun failuresBecomeResponsesWithTheirOwnCodes() {
        // Nothing listens on a port just freed, so the connection is refused.
        val freePort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertEquals(503 to "Unable to connect to server. Please try again later.", call("http://127.0.0.1:$freePort/"))

        // A server that accepts but never answers runs into the read timeout.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            assertEquals(408 to "Timeout occurred. Please try again later.", call("http://127.0.0.1:${silent.localPort}/"))
        }

        // This interceptor runs after ProxyNetworkErrorInterceptor and throws before any
        // connection is made, so port 1 is never dialled. The plain IOException maps to 400,
        // unlike the 503 for a refused connection.
        val failing = Interceptor { throw IOException("broken") }
        assertEquals(400 to "Unable to connect to server. Please try again later.", call("http://127.0.0.1:1/", failing))
    }
}
