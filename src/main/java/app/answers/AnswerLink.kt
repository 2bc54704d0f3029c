package app.answers

/**
 * An object that submitted answers are linked to, by id and type.
 */
data class AnswerLink(
    val id: String,
    val type: String
)
