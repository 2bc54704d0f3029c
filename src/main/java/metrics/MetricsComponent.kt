package metrics

import analytics.AnalyticsTrackUseCase
import app.components.Component

/**
 * Component through which features reach analytics.
 */
interface MetricsComponent : Component {
    val analyticsTrackUseCase: AnalyticsTrackUseCase
}
