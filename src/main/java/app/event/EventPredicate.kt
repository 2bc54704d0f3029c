package app.event

import app.event.data.EventDto

/**
 * Decides whether an event passes, such as whether the app version that it needs is met.
 */
interface EventPredicate {
    fun test(eventDTO: EventDto): Boolean
}
