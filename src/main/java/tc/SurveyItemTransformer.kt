package tc

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns stored question rows into questions and back. The options of a question are kept in its
 * raw JSON as {"options": [{"id": .., "value": .., "title": ..}]}.
 */
open class SurveyItemTransformer {

    /**
     * Null for an inactive row, a row of an unknown kind, or one whose JSON cannot be read.
     */
    open fun toModel(record: SurveyItem): SurveyItemModel? {
        val type = record.type?.takeIf { it in TYPES } ?: return null
        if (!record.isActive) return null
        return try {
            SurveyItemModel(
                id = record.id,
                surveyId = record.surveyId,
                type = type,
                title = record.title,
                subtitle = record.subtitle,
                key = record.key,
                options = readOptions(record.rawJsonSurveyItem),
                externalData = record.externalData
            )
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * The row of a question, at its position in the survey.
     */
    open fun toRaw(index: Int, surveyId: String, item: SurveyItemModel): SurveyItem {
        val options = JSONArray()
        item.options.forEach {
            options.put(JSONObject().put("id", it.id).put("value", it.value).put("title", it.title))
        }
        return SurveyItem(
            id = item.id,
            title = item.title,
            type = item.type,
            subtitle = item.subtitle,
            isActive = true,
            order = index,
            key = item.key,
            surveyId = surveyId,
            rawJsonSurveyItem = JSONObject().put("options", options).toString(),
            externalData = item.externalData
        )
    }

    private fun readOptions(json: String?): List<SurveyItemModel.Option> {
        if (json.isNullOrBlank()) return emptyList()
        val options = JSONObject(json).optJSONArray("options") ?: return emptyList()
        return (0 until options.length()).map {
            val option = options.getJSONObject(it)
            val value = option.optString("value", option.getString("id"))
            SurveyItemModel.Option(option.getString("id"), value, option.optString("title", value))
        }
    }

    companion object {
        val TYPES = setOf("text", "choice", "multichoice", "rating")
    }
}
