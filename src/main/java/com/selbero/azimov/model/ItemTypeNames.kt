package com.selbero.azimov.model

import java.util.Locale

/**
 * Resolve the lowercase type name of the object
 */
fun DataObject.typeName(): String {
    // Four types have fixed names; any other type falls back to its own type string.
    return when(this) {
        is EventObject -> "session"
        is AttendeeObject -> "attendee"
        is VenueObject -> "venue"
        is EventTypeObject -> "entity"
        else -> type.lowercase(Locale.getDefault())
    }
}
