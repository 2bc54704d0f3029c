package app.event.data

import java.util.Date
import org.json.JSONObject

/**
 * One event of the multi-event list: its id, texts, the app version it needs, the code that keeps
 * a private event out of the public list, its date and the date it was last opened, and the JSON of
 * its app info.
 */
data class EventDto(
    val id: String,
    val title: String? = null,
    val location: String? = null,
    val version: String? = null,
    val privateCode: String? = null,
    val keywords: List<String> = emptyList(),
    val date: Date? = null,
    val accessedDate: Date? = null,
    val json: String? = null
) {
    /**
     * An event with a private code is private.
     */
    val hasPrivateCode: Boolean
        get() = !privateCode.isNullOrEmpty()

    private val info: JSONObject by lazy { json?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject() }

    /**
     * Reads the event's app info JSON now, so later reads do not parse it.
     */
    fun prepare() {
        info
    }

    /**
     * Whether the event asks for a login before its content shows (its app info's "login_required").
     */
    val isLoginRequired: Boolean
        get() = info.optBoolean("login_required", false)
}
