/*
 * Bus message describing a list of events, posted once per publish call.
 */
package app.event

import bus.EventBus
import app.event.data.EventDto

class PrivateEventsFlag(val hasPrivateEvents : Boolean) {

    companion object {

        fun publish(events: List<EventDto>) {

            // The flag is true when some event lacks a private code; an empty list gives false.
            val event: EventDto? = events.find { !it.hasPrivateCode }

            EventBus.post(PrivateEventsFlag(hasPrivateEvents = event != null))
        }
    }
}
