package app.events

import triggers.Trigger

/**
 * Posted on the event bus for each beacon trigger that arrives.
 */
class VisitEvent(val trigger: Trigger)
