package tc

/**
 * A question of a survey: its kind ("text", "choice", "multichoice" or "rating"), its texts and, for
 * the choice kinds, its options.
 */
data class SurveyItemModel(
    val id: String,
    val surveyId: String,
    val type: String,
    val title: String?,
    val subtitle: String?,
    val key: String?,
    val options: List<Option> = emptyList(),
    val externalData: String? = null
) {
    /**
     * One option of a choice question: the value that is answered and the title that is shown.
     */
    data class Option(val id: String, val value: String, val title: String)
}
