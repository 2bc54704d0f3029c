/*
 * Reads recommendation settings from Settings on every property access and caches nothing, so a
 * change in Settings shows up on the next read. Second counts are converted to milliseconds. JSON
 * arrays and objects are parsed into syncs, criteria and a key-to-string mapping. The booleans
 * fall back to built-in defaults.
 */
package recommendations2

import android.text.TextUtils
import domain.RecommendationSync
import org.json.JSONException
import org.json.JSONObject
import app.res.Settings
import java.util.concurrent.TimeUnit

class RecommendationsConfigImpl : RecommendationsConfig {

    /**
     * A stored 30 becomes 30000 ms, and a missing key gives 0.
     */
    override val showBeforeStartOffset: Long
        get() = TimeUnit.SECONDS.toMillis(Settings.getLong("CONFIG_matches_on_now_show_before_start_offset", 0L))

    override val recommendationSyncs: Set<RecommendationSync>
        get() {
            val recommendationSync = Settings.getJSONArray("CONFIG_recommendation_sync", "[]")
            // Entries without a non-blank source or type are dropped, and duplicates collapse in
            // the set.
            return (0..recommendationSync.length())
                .mapNotNull { recommendationSync.optJSONObject(it) }
                .mapNotNull { json ->
                    json.optString("source")
                        .takeIf { !it.isBlank() }
                        ?.let { source ->
                            json.optString("type")
                                .takeIf { !it.isBlank() }
                                ?.let { type ->
                                    val subTypeString = json.optString("subtype")
                                    // An empty subtype falls back to the type, so {source: s,
                                    // type: t} yields RecommendationSync(s, t, t).
                                    val subType = if (TextUtils.isEmpty(subTypeString)) type else subTypeString
                                    RecommendationSync(source, type, subType)
                                }
                        }
                }
                .toSet()
        }

    override val isRespectsPermissions: Boolean
        get() = Settings.getBoolean("CONFIG_matches_respects_permissions", true)

    override val isShowAttendeeRowThumbnail: Boolean
        get() = Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true)

    override val isShowAddTagsButton: Boolean
        get() = Settings.getBoolean("CONFIG_matches_empty_view_show_add_tags_btn", true)

    /**
     * On-now is off unless configured, while the other boolean flags default to true.
     */
    override val isOnNowEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_matches_on_now_enabled", false)

    override val matchCriteria: List<String>
        get() {
            val criteria = Settings.getJSONArray("CONFIG_match_criteria")
            // If the array gives no entries, the three built-in criteria are used.
            return (0 until criteria.length())
                .mapNotNull { criteria.optString(it) }
                .ifEmpty {
                    listOf("connection", "category", "tag")
                }
        }

    override val isFillerRandom: Boolean
        get() = Settings.getBoolean("CONFIG_matches_filler_random", true)

    override val matchMapping: Map<String, String>
        get() {
            val default = try {
                // A four-key mapping passed as the fallback to Settings.getJSONObject.
                JSONObject().also {
                    it.put("e:::connection", "phrase")
                    it.put("e:::tag", "phrase")
                    it.put("e:::category", "phrase")
                    it.put("a:::tag", "tag")
                }
            } catch (ex: JSONException) {
                JSONObject()
            }

            val json = Settings.getJSONObject("CONFIG_match_mapping", default)
            val keys = json.keys()
            // Every key maps to its value read through optString.
            return keys.asSequence().map {
                it to json.optString(it)
            }.toMap()
        }

    /**
     * Uses the same seconds-to-milliseconds conversion, with a default of 0.
     */
    override val hideWithTimeRemaining: Long
        get() = TimeUnit.SECONDS.toMillis(Settings.getLong("CONFIG_matches_on_now_hide_with_time_remaining", 0L))
}
