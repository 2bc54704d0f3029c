/*
 * Wires the recommendations screen for one product: a fixed path and tab factory, new settings,
 * label and appearance objects on every property read, a presenter bound to this feature, and a
 * screen module built from the header provider. The app component is resolved once, lazily, either
 * from the product or created on demand.
 */
package app.recommendations2

import androidx.fragment.app.Fragment
import app.core.ThreadPools
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsFragment
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsPresenter
import com.pritelor.library.feature.recommendations.screen.view.RecommendationsScreenModule
import menudrawer.TabViewHolder
import menudrawer.ViewHolderFactory
import app.navigation.NavigationHost
import recommendations2.RecommendationsComponent
import recommendations2.RecommendationsComponentImpl
import recommendations2.RecommendationsLazyInit

/**
 * Default [RecommendationsFeature] implementation for a [Product].
 */
open class RecommendationsFeatureImpl(private val product: Product) : RecommendationsFeature {

    override val path: String
        get() = "/recommendations"

    override val screenInfo: ViewHolderFactory
        get() = TabViewHolder.FACTORY

    override val cellDisplaySettings: CellDisplaySettings
        get() = RemoteCellDisplaySettings()

    override val labels: LabelProvider
        get() = RecommendationLabels()

    /**
     * Open so subclasses can swap the header source; createScreenModule calls it each time a
     * module is built.
     */
    open fun getHeaderProvider(): HeaderProvider = ConfigHeaderProvider()

    override val detailsAppearance: RecommendationDetailsAppearance
        get() = DefaultDetailsAppearance()

    override fun createFragment(): Fragment = RecommendationsFragment()

    override fun createScreenViewModel(fragment: NavigationHost): RecommendationsPresenter =
        RecommendationsPresenter(this, fragment)

    override fun reset() {}

    override fun createScreenModule(): RecommendationsScreenModule = RecommendationsScreenModule(getHeaderProvider())

    override val appComponent: RecommendationsComponent
        get() = appComponentLazy.value

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads run this block once and
     * later reads return the cached component.
     */
    private val appComponentLazy = lazy {
        try {
            product.getComponent(RecommendationsComponent::class.java)
        } catch (iae: IllegalArgumentException) {
            // the product has no component of its own, create and register one
            val appComponentImpl = RecommendationsComponentImpl(product)
            appComponentImpl.reset()

            // onComponentReady receives the new component before the runnable is queued on the
            // computation pool, and the lazy block returns without waiting for that runnable to
            // run.
            RecommendationsLazyInit().also {
                it.onComponentReady(appComponentImpl)
                ThreadPools.getComputationPool().executeRunnable(it)
            }

            // return the app component
            appComponentImpl
        }
    }

    companion object
}
