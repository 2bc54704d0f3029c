/*
 * Builds OkHttpClient instances for proxy calls. It starts from the HttpClientBuilder defaults,
 * then adds interceptors for header signing, optional error-response validation and
 * network-failure conversion. The flag set by withoutResponseValidation is read only inside
 * createClient, so it must be called first.
 */
package app.proxy2

import app.extensions.getAppComponent
import app.multievent.MultiEventComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import auth2.HttpClientBuilder
import okhttp3.OkHttpClient

class ProxyClientFactory(
    private val builder: OkHttpClient.Builder = OkHttpClient.Builder(),
    private val appInfoProvider: AppInfoProvider = getAppComponent(Product.getInstance(), AppInfoProvider::class),
    private val userManager: UserSession = getAppComponent(Product.getInstance(), UserSession::class),
    private val megComponent: MultiEventComponent = getAppComponent(Product.getInstance(), MultiEventComponent::class),

) {

    /**
     * Starts true; only withoutResponseValidation clears it, and nothing in this class sets it
     * back.
     */
    private var validateResponses = true

    fun createClient(): OkHttpClient {
        return HttpClientBuilder.Builder(builder)
            .withAppInfo(appInfoProvider)
            .withDefaults()
            .clientBuilder()
            .addInterceptor(ProxyHeaderInterceptor(appInfoProvider, userManager, megComponent))
            .apply {
                // OkHttp runs application interceptors in the order they were added, so the
                // network error interceptor sits innermost. Its synthetic error responses still
                // pass out through this validator.
                if (validateResponses) addInterceptor(ProxyResponseInterceptor())
            }
            .addInterceptor(ProxyNetworkErrorInterceptor())
            .build()
    }

    fun withoutResponseValidation(): ProxyClientFactory {
        validateResponses = false
        return this
    }
}
