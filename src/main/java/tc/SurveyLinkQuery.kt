package tc


/**
 * What surveys to load: of a link type ("entity", "category", "all") and survey type, under a
 * parent category if any, linked to a target object if any.
 */
data class SurveyLinkQuery(
    val linkType: String,
    val type: String,
    val linkParent: String? = null,
    val target: app.survey4.SurveyLink? = null
)
