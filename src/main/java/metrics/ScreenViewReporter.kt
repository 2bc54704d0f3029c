package metrics

import analytics.AnalyticsEvent
import analytics.AnalyticsTrackUseCase
import app.util.LogUtil
import q4.ScreenView

/**
 * Reports screen views: to the debug log, or as analytics events to the tracker. The transform
 * may change a screen view before it is reported.
 */
class ScreenViewReporter(private val trackUseCase: AnalyticsTrackUseCase) {

    fun log(screenView: ScreenView, transform: (ScreenView) -> ScreenView) {
        val view = transform(screenView)
        LogUtil.logDebug("ScreenView", "${view.name} ${view.path} ${view.parameters}")
    }

    fun track(screenView: ScreenView, transform: (ScreenView) -> ScreenView) {
        val view = transform(screenView)
        trackUseCase.track(object : AnalyticsEvent {
            override val name: String = "screen_view"

            override val params: Map<String, Any?> =
                view.parameters + mapOf("screenName" to view.name, "path" to view.path, "title" to view.title)
        })
    }
}
