package app.survey4

import android.content.Context
import app.survey3.Answer
import app.survey3.SurveyAnswer
import com.selbero.azimov.Controller
import org.json.JSONArray
import org.json.JSONObject

/**
 * The answers given to surveys, kept in the app's preferences: for each survey and the objects it
 * was answered for, each item's answer (a text, a number, or a list of the options picked) and
 * whether the answers were submitted.
 */
class SurveyDataStore(context: Context = Controller.getAppContext()) {

    private val preferences = context.getSharedPreferences("survey_answers", Context.MODE_PRIVATE)

    /**
     * The stored answers of the survey for the objects, or null when none were given.
     */
    fun getAnswer(surveyId: String, linkedObjects: List<SurveyLink>): SurveyAnswer? {
        val json = preferences.getString(key(surveyId, linkedObjects), null) ?: return null
        val stored = JSONObject(json)
        val values = stored.getJSONObject("answers")
        val answers = values.keys().asSequence().map { id -> Answer(id, fromJson(values.get(id))) }.toList()
        return SurveyAnswer(surveyId, linkedObjects, stored.optBoolean("submitted"), answers)
    }

    /**
     * Stores the answer of one item; a null value removes it. A changed answer is no longer
     * submitted.
     */
    @Synchronized
    fun saveAnswer(surveyId: String, linkedObjects: List<SurveyLink>, itemId: String, value: Any?) {
        val current = getAnswer(surveyId, linkedObjects)?.answers.orEmpty().filter { it.id != itemId }
        val answers = if (value == null) current else current + Answer(itemId, value)
        save(SurveyAnswer(surveyId, linkedObjects, false, answers))
    }

    /**
     * Stores the survey's answers as they are, replacing the stored ones.
     */
    @Synchronized
    fun save(answer: SurveyAnswer) {
        val values = JSONObject()
        answer.answers.forEach { values.put(it.id, toJson(it.value)) }
        val stored = JSONObject().put("submitted", answer.submitted).put("answers", values)
        preferences.edit().putString(key(answer.surveyId, answer.linkedObjects), stored.toString()).apply()
    }

    private fun key(surveyId: String, linkedObjects: List<SurveyLink>): String =
        surveyId + linkedObjects.joinToString("") { "|${it.objectType}:${it.id}" }

    private fun toJson(value: Any?): Any? = if (value is Collection<*>) JSONArray(value) else value

    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONArray -> (0 until value.length()).map { value.get(it) }
        JSONObject.NULL -> null
        else -> value
    }
}
