/*
 * When the search component initializes, this registers a LanbeMexComponentFactory under
 * TelroLinMapCreator's class name. It looks up the product's LanbeMexComponent at that point, not
 * at construction.
 */
package lanbemex

import app.components.ComponentInitializer
import app.extensions.getScreenComponent2
import com.pritelor.core.model.Product
import search.SearchComponent

class LanbeMexRegistrar(private val product: Product) : ComponentInitializer<SearchComponent>() {

    override fun initialize(component: SearchComponent) {
        component.searchRegistry.register(
            TelroLinMapCreator::class.java.name,
            LanbeMexComponentFactory(
                product.getScreenComponent2<LanbeMexComponent>(LanbeMexComponent::class)
            )
        )
    }

}
