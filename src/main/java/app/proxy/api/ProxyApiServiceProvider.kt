package app.proxy.api

import app.proxy2.ProxyClientFactory
import com.pritelor.proxy.retrofit.ProxyConfigurationException
import proxy.config.ProxyConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the proxy's Retrofit service on the proxy client (its headers, response checks and
 * network error mapping) at the host that the proxy settings name.
 *
 * @param authenticated whether the caller's calls act for the signed-in user; the proxy client
 * sends the user's token with every call, so both kinds share one client.
 */
open class ProxyApiServiceProvider(
    val authenticated: Boolean = false,
    val config: ProxyConfig = ProxyConfig(),
) {

    /** Whether a proxy host is set. */
    val isConfigured: Boolean
        get() = !config.proxyHost.isNullOrEmpty()

    private val retrofit: Retrofit by lazy {
        val host = config.proxyHost
        if (host.isNullOrEmpty()) throw ProxyConfigurationException("No proxy host is set (API_EB_proxy_host).")
        Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(ProxyClientFactory().createClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** The proxy's endpoints. */
    val apiService: ProxyApi by lazy { retrofit.create(ProxyApi::class.java) }

    /** Reads the typed body of a failed call. */
    val errorParser: ErrorResponseParser by lazy { DefaultErrorResponseParser(retrofit) }
}
