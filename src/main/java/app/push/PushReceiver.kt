package app.push

import com.urbanairship.push.PushListener
import android.content.Context
import android.net.Uri
import app.events2.Nav
import app.util.AndroidUtils
import app.util.LogUtil
import com.pritelor.core.model.Product
import com.urbanairship.push.PushMessage
import com.selbero.azimov.services.AttendeeMessagingApi
import bus.EventBus
import events.PushReceivedEvent
import metrics.MetricsComponent
import notification.RichPushArrivedEvent

/**
 * Handles the reception of push messages.
 */
class PushReceiver(private val context: Context) : PushListener {

    companion object

    /**
     * Handle push data
     */
    private fun handlePushData(context: Context, message: PushMessage) {
        // handle rich push messages
        val richPushMessageId = message.richPushMessageId
        // Metrics are tracked only when a rich push id is present. Handling continues below either
        // way.
        if (richPushMessageId != null) {
            // send event analytics
            Product.getInstance()
                .getComponent(MetricsComponent::class.java)
                .analyticsTrackUseCase
                .track(TrackIdentity(RichPushArrivedEvent(richPushMessageId)))
        }
        // check extra data
        val deepLink = message.pushBundle.getString("deeplink")
        if (AndroidUtils.hasText(deepLink)) {
            val uri = Nav(Uri.parse(deepLink))
            // A /messages deep link triggers a direct message sync and returns early. No
            // PushReceivedEvent is posted for it.
            if ("/messages" == uri.path) {
                // we received a new direct message
                val messagingService = AttendeeMessagingApi.getInstance()
                messagingService.syncDirectMessages(context)
                return
            }
        }
        // post push received event
        EventBus.post(PushReceivedEvent())
    }

    /**
     * Called if a push notification was sent to your app.
     */
    override fun onPushReceived(message: PushMessage, flag: Boolean) {
        LogUtil.logInfo("UAPushListener", "onPushReceived: " + message.title + " - " + message.sendId)
        // handle push data
        handlePushData(context, message)
    }

    /**
     * Identity transform passed to track, so the event is recorded unchanged.
     */
    private object TrackIdentity: Function1<RichPushArrivedEvent, RichPushArrivedEvent> {

        override fun invoke(track: RichPushArrivedEvent): RichPushArrivedEvent {
            return track
        }
    }

}
