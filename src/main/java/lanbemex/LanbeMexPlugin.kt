/*
 * Describes the LanbeMex module: its name, a version read from a string resource at construction,
 * and two component bundles tied to the given product. The second bundle attaches
 * LanbeMexRegistrar to SearchComponent. A constructor reference handles the deep_map_venue cursor
 * type.
 */
package lanbemex

import android.content.Context
import app.components.ComponentBundle
import app.components.ComponentDependencies
import app.components.Module
import com.pritelor.core.model.Product
import app.components.Component
import search.SearchComponent
import search.SearchIndex
import app.telrolin.ui.TelroLinVenueSection

class LanbeMexPlugin(context: Context, private val product: Product) : Module {

    override val name = "LanbeMex"
    override val version = context.getString(R.string.lanbemex_version)

    override val secondaryComponents: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(LanbeMexComponent::class, SqlColumns(product)),
        ComponentBundle(SearchComponent::class, SearchIndex(), LanbeMexRegistrar(product))
    )

    override val cursorHandlers = mapOf("deep_map_venue" to ::TelroLinVenueSection)
}
