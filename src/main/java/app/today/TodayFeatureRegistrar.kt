package app.today

import com.pritelor.core.model.Product

import app.components.ComponentInitializer
import app.extensions.getScreenComponent
import app.schedule.di.ScheduleSettings
import app.today.ui.TodayCardViewHolder
import app.today.ui.TodayHeaderViewHolder

class TodayFeatureRegistrar(
    private val product: Product
) : ComponentInitializer<TodayFeature>() {

    /**
     * The card and header renderer factories are registered on the given feature, whose Today list
     * shows them.
     */
    override fun initialize(component: TodayFeature) {
        val feed = component
        feed.registerRendererFactory(TodayCardViewHolder.Factory())
        feed.registerRendererFactory(TodayHeaderViewHolder.Factory())
    }
}
