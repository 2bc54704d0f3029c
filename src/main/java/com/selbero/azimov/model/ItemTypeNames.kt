package com.selbero.azimov.model

import java.util.Locale

/**
 * Resolve the lowercase type name of the object
 */
fun DataObject.typeName(): String {
    // Four types have fixed names; any other type falls back to its own type string.
    return when(this) {
        is Event -> "session"
        is Attendee -> "attendee"
        is Venue -> "venue"
        is EventType -> "entity"
        else -> type.lowercase(Locale.getDefault())
    }
}
