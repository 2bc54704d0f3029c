/*
 * Turns exceptions thrown further down the chain into synthetic HTTP responses with a JSON body of
 * the form {"msg": ...}. Callers then see an error status instead of an exception.
 */
package app.proxy2

import app.util.LogUtil
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

class ProxyNetworkErrorInterceptor : Interceptor {

    private fun getJsonObjectWithError(errorMsg: String): JSONObject {
        val jsonError = JSONObject()
        jsonError.put("msg", errorMsg)
        return jsonError
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        return try {
            chain.proceed(requestBuilder.build())
        } catch (exception: Exception) {
            LogUtil.logWarning(
                "ProxyNetworkErrorInterceptor",
                "A network error occurred. Message: ${exception.message}")

            // ConnectException or SSLHandshakeException gives 503 and SocketTimeoutException gives
            // 408. Any other exception keeps this default 400 with the connect message.
            var statusCode = 400
            var jsonErrorResponse = getJsonObjectWithError(
                "Unable to connect to server. Please try again later.").toString()

            when (exception) {
                is ConnectException, is SSLHandshakeException -> {
                    statusCode = 503
                    jsonErrorResponse = getJsonObjectWithError(
                        "Unable to connect to server. Please try again later.").toString()
                }
                is SocketTimeoutException -> {
                    statusCode = 408
                    jsonErrorResponse = getJsonObjectWithError(
                        "Timeout occurred. Please try again later.").toString()
                }
            }

            // Return a custom Response object with the JSON error payload
            Response.Builder()
                .code(statusCode)
                .body(jsonErrorResponse.toResponseBody())
                .message(jsonErrorResponse)
                .protocol(Protocol.HTTP_2)
                .request(chain.request())
                .build()
        }
    }

    companion object
}
