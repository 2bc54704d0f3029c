package sync

import com.selbero.azimov.model.Meeting
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns a list sync response into the meetings it holds; a response it cannot read gives null.
 */
interface SyncParser {
    fun parseArray(array: JSONArray?): MutableList<Meeting>?
    fun parseObject(json: JSONObject?): MutableList<Meeting>?
}
