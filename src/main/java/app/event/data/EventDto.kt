package app.event.data

import java.util.Date

/**
 * One event of the multi-event list: its id, texts, the app version it needs, the code that keeps
 * a private event out of the public list, and its date and the date it was last opened.
 */
data class EventDto(
    val id: String,
    val title: String? = null,
    val location: String? = null,
    val version: String? = null,
    val privateCode: String? = null,
    val keywords: List<String> = emptyList(),
    val date: Date? = null,
    val accessedDate: Date? = null
) {
    /**
     * An event with a private code is private.
     */
    val hasPrivateCode: Boolean
        get() = !privateCode.isNullOrEmpty()
}
