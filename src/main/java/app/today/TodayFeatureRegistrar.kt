package app.today

import com.pritelor.core.model.Product

import app.components.ComponentRegistrar
import app.extensions.getScreenComponent
import app.schedule.di.ScheduleSettings
import app.today.ui.TodayCardViewHolder
import app.today.ui.TodayHeaderViewHolder

class TodayFeatureRegistrar(
    private val product: Product
) : ComponentRegistrar<TodayFeature>() {

    /**
     * The given feature is not used. The card and header renderer factories are registered on this
     * registrar's product feed.
     */
    override fun onConfigure(component: TodayFeature) {
        val feed = getScreenComponent(product, ScheduleSettings::class).feed()
        feed.registerRendererFactory(TodayCardViewHolder.Factory())
        feed.registerRendererFactory(TodayHeaderViewHolder.Factory())
    }
}
