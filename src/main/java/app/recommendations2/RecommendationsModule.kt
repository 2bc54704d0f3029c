/*
 * Plugs recommendations into the app's module system. It supplies a name, a version read from
 * string resources, primary and secondary components built from the product, and a builder for
 * "recommended" detail sections.
 */
package app.recommendations2

import android.content.Context
import android.database.Cursor
import app.components.ComponentBundle
import app.components.Module
import app.items.DetailsItem
import app.items.FragmentRefProvider
import app.recommended.ui.RecommendedSectionView
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import recommendations2.RecommendationsComponent
import recommendations2.RecommendationsComponentImpl

/**
 * The recommendations module: the recommendations component, the screen ("/recommendations") and
 * the recommended row of detail screens (section type "recommended").
 */
class RecommendationsModule(context: Context, private val product: Product) : Module {

    override val name = "Recommendations"

    override val version: String = context.getString(R.string.recommendations_version)

    /**
     * Each bundle pairs an interface class with its implementation, so a lookup by
     * RecommendationsComponent gets this instance.
     */
    override val components: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(RecommendationsComponent::class, RecommendationsComponentImpl(product))
    )

    override val secondaryComponents: Array<ComponentBundle<*>> = arrayOf(
        ComponentBundle(RecommendationsFeature::class, RecommendationsFeatureImpl(product))
    )

    /**
     * The key is the detail section type. The constructor reference builds the view from the
     * section's cursor, fragment provider and data object.
     */
    override val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem> = mapOf(
        "recommended" to ::RecommendedSectionView
    )
}
