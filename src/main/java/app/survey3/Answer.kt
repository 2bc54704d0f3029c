package app.survey3

/**
 * The answer given to one item of a survey.
 */
data class Answer<T>(
    val id: String,
    val value: T
)
