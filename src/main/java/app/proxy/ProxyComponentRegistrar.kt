/*
 * Registers the proxy recommendations module under the ID "proxy" in a recommendations component's
 * storage once the base class reports that component ready.
 */
package app.proxy

import android.content.Context
import recommendations2.RecommendationsComponent
import recommendations2.RecommendationsLazyInit

class ProxyComponentRegistrar(private val context: Context) : RecommendationsLazyInit() {

    override fun onComponentReady(component: RecommendationsComponent) {
        super.onComponentReady(component)

        // Register a module with ID "proxy"
        component
            .getStorage()
            .registerApi("proxy", ProxyRecommendationsModule(context))
    }
}
