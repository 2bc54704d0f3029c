package app.survey4

/**
 * A link under which surveys are looked up: how it was made ("entity", "category", "all"), the
 * survey type, the linked object if any and the category id if any.
 */
data class SurveyLinkDTO(
    val linkType: String,
    val surveyType: String,
    val linkedObject: SurveyLink?,
    val categoryId: String? = null
)
