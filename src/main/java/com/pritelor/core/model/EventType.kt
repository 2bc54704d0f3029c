package com.pritelor.core.model

/**
 * The type of an event item, by its name ("session", "meeting", "venue"...).
 */
data class EventType(val name: String) {

    val value: String
        get() = name

    val typeName: String
        get() = name
}
