package app.login2

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import login.LoginEmailResult
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class RetrofitLoginEmailClientTest {

    private val requests = mutableListOf<String>()
    private var status = 200
    private var answer = ""

    // A local login server: records each request and answers with the status and body set above.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString() + " " + exchange.requestBody.readBytes().decodeToString())
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    private val client = RetrofitLoginEmailClient(OkHttpClient(), "http://127.0.0.1:${server.address.port}/")

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun rateLimitComesFromTheBodyCodeAndACallFailureIsNoError() {
        answer = """{"success":true,"code":200}"""
        assertEquals(LoginEmailResult(success = true), client.sendLoginEmail("EVT", "a@b.c", "ch-1").blockingGet())
        assertEquals("""/login/email?channel_id=ch-1 {"event_code":"EVT","email":"a@b.c"}""", requests.single())

        answer = """{"success":false,"code":429}"""
        assertEquals(LoginEmailResult(success = false, rateLimitReached = true), client.sendLoginEmail("EVT", "a@b.c", null).blockingGet())
        assertEquals("/login/email", requests.last().substringBefore(' '))

        status = 500
        answer = "down"
        assertEquals(LoginEmailResult(success = false), client.sendLoginEmail("EVT", "a@b.c", null).blockingGet())
    }
}
