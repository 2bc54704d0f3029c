package metrics

import analytics.AnalyticsTrackUseCase
import app.components.Component

/**
 * Component through which features reach analytics.
 */
interface MetricsComponent : Component {
    val analyticsTrackUseCase: AnalyticsTrackUseCase

    /** Sends the tracked events that are still waiting (before the user changes). */
    val flusher: Flusher

    /** The signed-in user of the tracked session. */
    val sessionTracker: SessionTracker

    /** The attendee's analytics choices (settings screen). */
    val offlineSettings: analytics.OfflineSettings
        get() = analytics.OfflineSettings.getInstance()

    /** Hands app events to the tracker through a mapper to analytics events. */
    val eventDispatcher: analytics.EventDispatcher
        get() = analytics.EventDispatcher(analyticsTrackUseCase)

    /** Takes the user id that tracked events carry. */
    val userTracker: analytics.OfflineSettings
        get() = offlineSettings

    /** Writes screen views to the debug log. */
    val screenViewLogger: ScreenViewReporter
        get() = ScreenViewReporter(analyticsTrackUseCase)

    /** Tracks screen views as analytics events. */
    val screenViewTracker: ScreenViewReporter
        get() = ScreenViewReporter(analyticsTrackUseCase)

    /** Sends mapped events and favorite changes. */
    val analyticsTracker: app.analytics.AnalyticsTracker
        get() = app.analytics.AnalyticsTracker()
}
