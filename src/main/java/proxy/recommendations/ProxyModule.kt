package proxy.recommendations

import recommendations2.RecommendationsComponent
import recommendations2.RecommendationsLazyInit

/**
 * Recommendations initializer that adds the proxy recommendations API.
 */
class ProxyModule : RecommendationsLazyInit() {

    /**
     * Registers the proxy recommendations API with the component's storage.
     */
    override fun onComponentReady(component: RecommendationsComponent) {
        // The base initialisation runs before the provider is registered.
        super.onComponentReady(component)

        // The provider is registered under the key "proxy", using default dependencies.
        component.getStorage().registerApi("proxy", ProxyRecommendationsApi())
    }
}
