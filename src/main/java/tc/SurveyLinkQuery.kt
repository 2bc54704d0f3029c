package tc

import app.survey4.SurveyLink as LinkedObject

/**
 * What surveys to load: of a link type ("entity", "category", "all") and survey type, under a
 * parent category if any, linked to a target object if any.
 */
data class SurveyLinkQuery(
    val linkType: String,
    val type: String,
    val linkParent: String? = null,
    val target: LinkedObject? = null
)
