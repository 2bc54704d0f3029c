/*
 * Wires the proxy recommendations API with defaults: a remote service built from the context, an
 * IO coroutine scope, and new proxy HTTP handler and helper instances.
 */
package app.proxy

import android.content.Context
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import proxy.recommendations.ProxyRecommendationsApi
import proxy.recommendations.RecommendationsService

/**
 * The SupervisorJob keeps one failed child coroutine from cancelling the scope's other children.
 */
class ProxyRecommendationsModule(
    context: Context,
    proxyRecommendationsService: RecommendationsService = RemoteRecommendationsService(
        context
    ),
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob())),
    proxyHttpMessageHandler: ProxyHttpHandler = ProxyHttpHandler(),
    proxyHelper: ProxyHelper = ProxyHelper()
) : ProxyRecommendationsApi(
    proxyRecommendationsService,
    coroutineScope,
    proxyHttpMessageHandler,
    proxyHelper
)
