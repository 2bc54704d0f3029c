package analytics

/**
 * Records analytics events.
 */
interface AnalyticsTrackUseCase {
    fun track(event: AnalyticsEvent)
}
