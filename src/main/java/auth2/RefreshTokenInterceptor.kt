/*
 * Retries requests that come back 401 after one token refresh against the authenticate endpoint.
 * On a 401, intercept takes a lock shared by every instance, so only one refresh runs at a time.
 * The refresh happens only if the stored access token still matches the one the request carried;
 * otherwise another thread has already refreshed it. Either way, the request is then sent again
 * through accessTokenInterceptor. authenticate uses its own client, clears the session when a
 * refresh is rejected, and can fall back to auto login.
 */
package auth2

import android.net.Uri
import callback.ResultCallback
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.Tokens
import com.pritelor.core.user.UserSession
import com.google.gson.JsonObject
import com.selbero.azimov.services.AttendeeService
import com.selbero.azimov.services.JsonResponseHandler
import kotlinx.coroutines.runBlocking
import login.Session
import login.tokens
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.closeQuietly
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class RefreshTokenInterceptor constructor(
    private val userManager: UserSession,
    private val appInfoProvider: AppInfoProvider,
    private val accessTokenInterceptor: AccessTokenInterceptor,
    private val baseUrl: String? = null,
    private val saveProfileCompat: JsonResponseHandler = JsonResponseHandler(),
    private val autoLogin: suspend () -> Boolean? = DEFAULT_AUTO_LOGIN
) : Interceptor {
    /**
     * Built once per interceptor, with the user session as authenticator and cookie jar, and used
     * only for the refresh call.
     */
    private val httpClient: OkHttpClient = HttpClientBuilder.Builder()
        .defaults()
        .appInfo(appInfoProvider)
        .authenticator(userManager)
        .cookieJar(userManager).build()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Strips the Bearer prefix, so "Bearer abc" becomes "abc", for comparison with the stored
        // access token; the value is null when the header is absent.
        val token = originalRequest.header("Authorization")?.replace("Bearer", "")?.trim()
        var response = chain.proceed(originalRequest)
        if (response.code == 401) {
            // The 401 response is discarded, so its body is closed before any retry.
            response.closeQuietly()
            synchronized(Companion) {
                val session = userManager.getSession()
                val tokens = session?.tokens()
                // Refresh only while the stored token is still the one this request was sent with
                if (tokens != null && tokens.accessToken() == token) {
                    var refreshResponse: Response? = null
                    try {
                        refreshResponse = authenticate(session, tokens)
                        // Only error codes log the user out. A 2xx keeps the session, including
                        // the empty 200 that a successful auto login produces.
                        if (!refreshResponse.isSuccessful && refreshResponse.code >= 400) {
                            userManager.logout()
                        }
                    } catch (e: Throwable) {
                        // refreshResponse is still null if authenticate itself threw, so nothing
                        // is closed in that case.
                        refreshResponse?.closeQuietly()
                        throw e
                    }
                    refreshResponse.closeQuietly()
                    // The retry is evaluated inside the lock, so it finishes before another
                    // waiting thread can compare tokens.
                    return accessTokenInterceptor.intercept(chain)
                }
            }
            // Reached when there is no session or the tokens differ, meaning they were already
            // refreshed; this retry runs outside the lock.
            response = accessTokenInterceptor.intercept(chain)
        }
        return response
    }


    @Throws(IOException::class)
    private fun authenticate(session: Session, tokens: Tokens): Response {
        // Any path in baseUrl is replaced with /v1/live/authenticate/, while the scheme and host
        // are kept.
        val _baseUrl = Uri.parse(baseUrl).let {
            it.buildUpon().path("/v1/live/authenticate/").build().toString()
        }
        val request = Request.Builder()
            .url(_baseUrl)
            .h(buildAuthBody(tokens)).build()
        val response = httpClient.newCall(request).execute()

        val profile = appInfoProvider.getInfoBuilder().profile
        if(response.isSuccessful) {
            profile?.also {
                saveProfileCompat.handleResponse(it, response)
            }
        } else if (response.code >= 400) {
            userManager.clearSession(
                deviceSessionId = session.id(),
                profile = profile,
                tokens = tokens
            )
            // A successful auto login is reported as an empty 200 response
            if (runBlocking { autoLogin() } == true) {
                response.closeQuietly()
                return Response.Builder()
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .message("success")
                    .body(ByteArray(0).toResponseBody())
                    .code(200)
                    .build()
            }
        }

        return response
    }

    private fun buildAuthBody(tokens: Tokens): RequestBody {
        val jsonObject = JsonObject()
        // Sends both tokens as the JSON fields token and refresh.
        jsonObject.addProperty("token", tokens.accessToken())
        jsonObject.addProperty("refresh", tokens.refreshToken())
        return jsonObject.toString().toRequestBody(HttpClientBuilder.JSON_MEDIA_TYPE)
    }

    companion object {
        /**
         * Turns AttendeeService's callback-based auto login into a suspend function that resumes
         * with the callback's result.
         */
        private val DEFAULT_AUTO_LOGIN: suspend () -> Boolean? = {
            suspendCoroutine { continuation ->
                AttendeeService.getInstance().tryAutoLogin(object : ResultCallback<Boolean> {
                    override fun onResult(result: Boolean?) {
                        continuation.resume(result)
                    }
                }, true)
            }
        }
    }

}
