/*
 * Connects the "/filters" screen to the product. It supplies the screen's fragment, its tab view
 * holder factory, its style, a view model factory and a menu presenter. Both the view model and
 * the presenter use the registry taken from the product's FilterRegistryComponent.
 */
package app.filter

import android.app.Activity
import android.content.Context
import android.view.Menu
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.filter.menu.FilterMenuPresenter
import app.filter.registry.FilterRegistry
import app.filters.FilterRegistryComponent
import app.ui.style.FilterStyle
import app.ui.style.FilterStyleDefaults
import com.pritelor.core.model.Product
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory

/**
 * The product's filter screen: the filters of the product's filter registry.
 */
open class FilterScreenComponent(
    protected open val product: Product
) : ScreenComponent {

    /**
     * The registry is fetched from the product again on every read. It is open, so a subclass can
     * supply another registry.
     */
    protected open val registry: FilterRegistry
        get() = product.getComponent(FilterRegistryComponent::class.java).filterRegistry()

    override val path: String
        get() = "/filters"

    override val screenInfo: ViewHolderFactory
        get() = TabViewHolder.FACTORY

    override fun createFragment(): FilterFragment = FilterFragment()

    override val viewModelFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FilterViewModel(registry) as T
        }

    override fun createStyle(context: Context): FilterStyle = FilterStyleDefaults(context)

    /**
     * The presenter gets the menu, the registry, this component and the activity.
     */
    override fun createFilterPresenter(menu: Menu, activity: Activity): FilterMenuPresenter =
        FilterMenuPresenter(menu, registry, this, activity)
}
