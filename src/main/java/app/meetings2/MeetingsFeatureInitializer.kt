/*
 * Connects the meetings component to the schedule and today screens. It registers an item mapper
 * and a view holder delegate on the schedule settings, adds session list and event item sources to
 * the schedule app component, and registers a transformer for meetingType. The text and action
 * providers are created once, at initialization.
 */
package app.meetings2

import app.components.ComponentInitializer
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.meeting.meetingType
import app.meeting.view.MeetingItemMapper
import app.meeting.view.MeetingViewHolderFactory
import app.meeting.view.MeetingTypeTransformer
import app.schedule.di.ScheduleAppComponent
import app.schedule.di.ScheduleSettings
import app.today.TodayFeature
import com.pritelor.core.model.Product

internal open class MeetingsFeatureInitializer(private val product: Product) : ComponentInitializer<MeetingsComponent>() {
    override fun initialize(component: MeetingsComponent) {
        val scheduleSettings = product.getScreenComponent2<ScheduleSettings>()
        scheduleSettings
            .pageViewModelMapper()
            .registerTransformer(MeetingItemMapper())
        scheduleSettings
            .sessionViewHolderFactory()
            .addDelegate(MeetingViewHolderFactory(component.createTextProvider(), component.createActionProvider()))
        val appConfigProvider = product.getAppComponent2<ScheduleAppComponent>()
        // Both sources are added as lambdas, so the component is asked for a new source each time
        // one is invoked. Those calls read the component's repository, so its reset must have run
        // by then.
        appConfigProvider
            .addSessionListSource { component.createSessionListSource() }
        appConfigProvider
            .addEventItemsSource { component.createEventItemsSource() }
        product.getScreenComponent2<TodayFeature>()
            .registerTransformer(meetingType, MeetingTypeTransformer())
    }
}
