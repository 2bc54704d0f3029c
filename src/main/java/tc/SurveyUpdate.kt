package tc

/**
 * What a survey store reports: the surveys it loaded or saved.
 */
sealed class SurveyUpdate {
    data class Surveys(val surveys: List<Survey2>) : SurveyUpdate()
}
