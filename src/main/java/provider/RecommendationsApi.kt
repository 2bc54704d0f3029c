/*
 * Fetches recommendations from the event API for the first requested object type and turns the
 * JSON reply into recommendation objects. canHandle requires a non-empty type list, an enabled
 * recommendations endpoint and an authenticated attendee. getRecommendations sends the type, its
 * group as subtype and the configured criteria in one GET, and reports the parsed list or an error
 * through the callback; a failed call or a null body both become onError.
 */
package provider

import api.ApiEndpoint
import app.core.EbApiRequest
import app.model.RecommendationObjectType
import app.recommendations.ApiRecommendation
import app.recommendations.DefaultApiRecommendation
import app.recommendations.RecommendationProvider
import com.selbero.azimov.services.AttendeeService
import org.json.JSONObject
import recommendations2.RecommendationsConfig

/**
 * The event API's recommendations (source "eventbase"): the event server's matches for the
 * signed-in attendee, of one object type and subtype, by the configured match criteria.
 */
open class RecommendationsApi(private val config: RecommendationsConfig) : RecommendationProvider<JSONObject> {

    override fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean =
        !recommendationObjectTypes.isNullOrEmpty() && ApiEndpoint.recommendations.isEnabled &&
            AttendeeService.getInstance().isAuthenticated

    override fun getRecommendations(recommendationObjectTypes: List<RecommendationObjectType>?, callback: RecommendationProvider.Callback) {
        // Only the first type is queried; further entries in the list are ignored.
        val type = recommendationObjectTypes?.firstOrNull()
        if (type == null) {
            callback.onError("No object type asked for")
            return
        }
        // Criteria are comma-joined, so ["tags", "sessions"] is sent as criteria=tags,sessions;
        // subtype is added only when the type has a group.
        val params = mutableMapOf("type" to type.objectType, "criteria" to config.matchCriteria.joinToString(","))
        type.group?.let { params["subtype"] = it }
        EbApiRequest.create(ApiEndpoint.recommendations)
            .get()
            .withParams(params)
            .withObjectCallback { success, _, response ->
                if (success && response != null) {
                    callback.onSuccess(parse(type, response))
                } else {
                    callback.onError("The recommendations request failed")
                }
            }
            .enqueue()
    }

    /**
     * Each entry names the recommended object's serial and the criterion it matched by; the match
     * mapping ("type:::criterion" to "phrase") says whether its phrase shows.
     */
    protected open fun parse(type: RecommendationObjectType, response: JSONObject): List<ApiRecommendation> {
        val entries = response.optJSONArray("recommendations") ?: return emptyList()
        val mapping = config.matchMapping
        // mapNotNull skips array slots that are not objects and entries whose id is missing or
        // blank.
        return (0 until entries.length()).mapNotNull { entries.optJSONObject(it) }.mapNotNull { entry ->
            val id = entry.optString("id").takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // An entry without a criterion counts as matched by connection.
            val criterion = entry.optString("criterion", "connection")
            val phrase = entry.optString("phrase").takeIf { it.isNotBlank() && mapping["${type.objectType}:::$criterion"] == "phrase" }
            DefaultApiRecommendation(id, type, criterion, phrase, null)
        }
    }
}
