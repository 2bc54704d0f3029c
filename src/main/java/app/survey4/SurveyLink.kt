package app.survey4

/**
 * An object that surveys are linked to: its type ("entity", "event", "session", a category type)
 * and its id.
 */
data class SurveyLink(
    val objectType: String,
    val id: String
)

/**
 * The linked object of a survey link, as the link factories and category resolvers name it.
 */
typealias LinkedObjectDTO = SurveyLink
