package com.pritelor.core.model

/**
 * The type that an item of the event has when its own type is not known.
 */
object DefaultEventTypes {

    @JvmStatic
    fun defaultType(): EventType = EventType("session")
}
