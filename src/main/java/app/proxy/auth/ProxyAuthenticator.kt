/*
 * Logs a user in by posting the credentials to the proxy authentication endpoint, using the
 * version and event code from the provider's config. It then maps the HTTP response to a
 * LoginResponse.
 */
package app.proxy.auth

import app.proxy.api.ProxyApiServiceProvider
import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody

open class ProxyAuthenticator(
    private val serviceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider()
) : AuthService {
    override suspend fun login(username: String, password: String): AuthService.LoginResponse {
        val config = serviceProvider.config
        val api = serviceProvider.apiService
        val proxyAuthResponse =
            api.postAuthentication(
                version = config.proxyVersion,
                eventCode = config.eventCode,
                body = ProxyAuthRequestBody(username, password),
            )
        val isSuccess = proxyAuthResponse.isSuccessful
        val response = proxyAuthResponse.body()
        val data = response?.data
        // A successful status with a missing body or data still reports success, with an empty
        // user id and token.
        return AuthService.LoginResponse(
            success = isSuccess,
            userId = data?.userId ?: "",
            userToken = data?.authToken ?: "",
        )
    }
}
