package tc

/**
 * A stored link of a survey to an object it is about (its target type and id).
 */
data class SurveyLink(
    val id: String,
    val surveyId: String,
    val isActive: Boolean,
    val targetId: String?,
    val targetType: String?
)
