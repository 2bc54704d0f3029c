package deepmaptracking

import analytics.AnalyticsEvent

/**
 * The analytics event of an action on the indoor map, with what it was taken on.
 */
class TrackAction(payload: DirectionsPayload) : AnalyticsEvent {

    override val name = "deep_map_directions.v1"

    override val params = payload.params
}
