/*
 * Turns any non-2xx proxy response into a ProxyHttpErrorException. It carries the request URL and
 * method, plus the error code and message parsed from the JSON body. Successful responses pass
 * through untouched.
 */
package app.proxy2

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import proxy.config.ProxyConfig

class ProxyResponseInterceptor(private val proxyConfig: ProxyConfig = ProxyConfig()) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.isSuccessful) {
            val url = response.request.url
            val method = response.request.method
            // peekBody reads a copy; the response is closed before the exception is thrown, so
            // its connection is released.
            val responseError = response.peekBody(Long.MAX_VALUE).string()
            response.close()
            // A body that isn't valid JSON, including an empty one, falls back to an empty object,
            // so both fields below take their defaults.
            val json = try {
                JSONObject(responseError)
            } catch (e: JSONException) {
                JSONObject()
            }

            val errorCode = json.optString("error_code")
            // optString gives "" for a missing key, and blank codes become "*". A body of
            // {"msg":"Timeout"} yields code "*" and message "Timeout".
            val resolvedErrorCode = errorCode.takeUnless { it.isBlank() } ?: "*"

            val msg = json.optString("msg")

            throw ProxyHttpErrorException(
                requestUrl = url,
                errorCode = resolvedErrorCode,
                writeMethod = method,
                fallbackErrorMessage = msg.takeUnless { it.isBlank() } ?: proxyConfig.genericErrorMessage,
                response = response
            )
        }
        return response
    }
}
