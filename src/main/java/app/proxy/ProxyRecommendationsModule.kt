package app.proxy

import android.content.Context
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c2_2
import kotlinx.coroutines.g1_2
import kotlinx.coroutines.s0_2
import proxy.recommendations.ProxyRecommendationsApi
import proxy.recommendations.ProxyRecommendationsService

/**
 * Every dependency has a default built from the context; pass instances in to replace them.
 */
class ProxyRecommendationsModule(
    context: Context,
    proxyRecommendationsService: ProxyRecommendationsService = RemoteRecommendationsService(
        context
    ),
    coroutineScope: CoroutineScope = s0_2.a(g1_2.b().plus(c2_2.b())),
    proxyHttpMessageHandler: ProxyHttpHandler = ProxyHttpHandler(),
    proxyHelper: ProxyHelper = ProxyHelper()
) : ProxyRecommendationsApi(
    proxyRecommendationsService,
    coroutineScope,
    proxyHttpMessageHandler,
    proxyHelper
)
