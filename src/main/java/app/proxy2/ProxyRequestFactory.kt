/*
 * Creates ApiRequest objects for proxy endpoints, building the URL from ProxyConfig. It attaches
 * the same signed headers that the OkHttp interceptor adds. Headers are computed once, when the
 * request is created, so the UUID and signature stay fixed for that request.
 */
package app.proxy2

import android.content.Context
import android.net.Uri
import app.extensions.getAppComponent
import app.multievent.MultiEventComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ApiRequest
import proxy.config.ProxyConfig

class ProxyRequestFactory(
    private val config: ProxyConfig,
    private val context: Context = Controller.getContext(),
    private val appInfoProvider: AppInfoProvider = getAppComponent(Product.getInstance(), AppInfoProvider::class),
    private val userManager: UserSession = getAppComponent(Product.getInstance(), UserSession::class),
    private val megComponent: MultiEventComponent = getAppComponent(Product.getInstance(), MultiEventComponent::class)
) {

    fun createRequest(endpoint: ProxyEndpoint): ApiRequest {
        val appInfo = appInfoProvider.createAppInfo()
        return ProxyRequest(
            context = context,
            uri = buildUrl(
                endpoint = endpoint,
                eventCode = appInfo.eventCode),
            apiRequestInterceptor = ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent)
        ).also { request ->
            ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent).getHeaders().forEach { (key, value) ->
                request.withHeader(key, value)
            }
        }
    }

    fun buildUrl(endpoint: ProxyEndpoint, eventCode: String, by: String? = null): String {
        val proxyUrl = config.proxyHost
        // A missing proxy host yields an empty URL rather than an exception.
        if (proxyUrl.isNullOrEmpty()) return ""
        return with(Uri.parse(proxyUrl).buildUpon()) {
            val proxyPathVersion = this@ProxyRequestFactory.config.proxyVersion
            appendPath(proxyPathVersion)
            appendPath(endpoint.method)
            appendPath(this@ProxyRequestFactory.config.eventCode.takeUnless { it.isNullOrEmpty() } ?: eventCode)

            if (!by.isNullOrEmpty()) appendPath(by)
            build().toString()
        }
    }
}
