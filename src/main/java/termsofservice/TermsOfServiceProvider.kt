/*
 * Registers the terms-of-service screen at path /terms_of_service and creates its fragment. It
 * also builds the TosUseCase that the fragment uses, passing in the metrics component it was
 * given.
 */
package termsofservice

import menudrawer.TabViewHolder
import metrics.MetricsComponent
import screens.ScreenProvider

/**
 * Provides the presentation layer
 */
class TermsOfServiceProvider(
        // Product dependencies:
        private val analyticsComponent: MetricsComponent) : ScreenProvider {

    override fun createFragment(): TermsOfServiceFragment = TermsOfServiceFragment()

    override val screenInfo: TabViewHolder.Factory = TabViewHolder.FACTORY

    override val path: String = "/terms_of_service"

    fun createUseCase() = TosUseCase(analyticsComponent)

    override fun onSetup() {

    }

}
