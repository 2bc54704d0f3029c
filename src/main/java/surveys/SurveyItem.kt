package surveys

/**
 * One survey of the user: its id, whether it is answered, and the address where it is answered.
 */
data class SurveyItem(
    val id: String,
    val isCompleted: Boolean,
    val url: String
)
