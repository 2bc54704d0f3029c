package tc

/**
 * One stored row of a survey's questions; its options and other settings are in rawJsonSurveyItem.
 */
data class SurveyItem(
    val id: String,
    val title: String?,
    val type: String?,
    val subtitle: String?,
    val isActive: Boolean,
    val order: Int,
    val key: String?,
    val surveyId: String,
    val rawJsonSurveyItem: String?,
    val externalData: String?
)
