/*
 * Data class exception that requires a message and takes an optional cause.
 */
package app.survey2

data class SurveyPresentationException(override val message: String, override val cause: Throwable?) :
    Exception(message, cause)
