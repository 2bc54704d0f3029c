package app.survey3

/**
 * Outcome of submitting or saving survey answers.
 */
sealed class AnswersResult {
    data class Success(val answers: List<SurveyAnswer>) : AnswersResult()

    data class Error(val throwable: Throwable) : AnswersResult()
}
