/*
 * Parses a string as JSON and falls back to an empty object on malformed input.
 */
package app.extensions

import org.json.JSONException
import org.json.JSONObject

fun String.toJsonObject(): JSONObject {
    return try {
        JSONObject(this)
    } catch (ex: JSONException) {
        JSONObject()
    }
}
