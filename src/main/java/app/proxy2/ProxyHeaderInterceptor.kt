/*
 * Adds four headers to each request: a UUID, an HMAC-SHA256 signature over the UUID and event
 * code, the bearer token and the cluster group. ProxyRequestFactory also calls getHeaders
 * directly, outside OkHttp. When no cluster group is known, building the headers blocks the
 * calling thread while events refresh. It throws MissingClusterGroupException if the group is
 * still missing.
 */
package app.proxy2

import app.multievent.MultiEventComponent
import app.util.LogUtil
import app.util.MathUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserSession
import okhttp3.Interceptor
import okhttp3.Response
import accounts.TokenStore
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.UUID

class ProxyHeaderInterceptor(
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserSession,
    private val megComponent: MultiEventComponent,
    private val uuidProvider: () -> String = { UUID.randomUUID().toString() },
) : Interceptor, ProxyRequestInterceptor{

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // addHeader appends, so a header of the same name already on the request is kept alongside
        // rather than replaced.
        getHeaders().forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }

    @Throws(ProxyException::class)
    fun getHeaders(): Map<String, String> {
        val uuid = uuidProvider()
        val eventCode = appInfoProvider.createAppInfo().eventCode
        val user = TokenStore.get(userManager)
        val userName = "Bearer ${user?.value}"
        val clusterGroup = getClusterGroup()
        val hmac = hmacSignature(uuid, eventCode)
        return mapOf(
            "X-UUID" to uuid,
            "X-EB-Authorization" to hmac,
            "X-EB-Token" to userName,
            "X-EB-cluster-group" to clusterGroup,
        )
    }

    private fun hmacSignature(uuid: String, key: String): String {
        return try {
            // For UUID "abc" and event code "E1", the signed message is "abc:E1" and the result is
            // hex.
            MathUtil.hmacHex(STATIC_SECRET, "$uuid:$key", "HmacSHA256")
        } catch (ex: NoSuchAlgorithmException) {
            LogUtil.logDebug("ProxyHeaderInterceptor", "Error generating HMAC key: ${ex.message}")
            ""
        } catch (ex: InvalidKeyException) {
            LogUtil.logDebug("ProxyHeaderInterceptor", "Error generating HMAC key: ${ex.message}")
            ""
        }
    }

    @Throws(ProxyException::class)
    private fun getClusterGroup(): String {
        var clusterGroup = appInfoProvider.createAppInfo().clusterGroup

        // Without a cluster group, wait for the multi-event component and read it again if that succeeded
        if (clusterGroup.isNullOrEmpty()) {
            // Blocks until refreshEvents finishes: success maps to true and any error maps to
            // false, so a failed refresh never throws here.
            val isLoginBlocked = megComponent.getViewModelFactory().refreshEvents()
                .map { true }
                .onErrorReturnItem(false)
                .blockingGet()
            clusterGroup = if (isLoginBlocked) {
                appInfoProvider.createAppInfo().clusterGroup
            } else {
                null
            }
        }

        // Reached both when the refresh failed and when it succeeded but app info still has no
        // cluster group.
        if (clusterGroup.isNullOrEmpty()) throw MissingClusterGroupException()

        return clusterGroup
    }

    companion object {
        private const val STATIC_SECRET = "<PROXY_HMAC_SECRET>"
    }
}
