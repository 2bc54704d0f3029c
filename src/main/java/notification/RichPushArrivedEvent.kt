package notification

import analytics.AnalyticsEvent

/**
 * The analytics event of a push that tells of a new inbox message, with the message's id.
 */
class RichPushArrivedEvent(private val messageId: String) : AnalyticsEvent {

    override val name = "rich_push_arrived.v1"

    override val params = mapOf(
            "messageId" to messageId)
}
