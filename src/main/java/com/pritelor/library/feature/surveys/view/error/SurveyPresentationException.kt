package com.pritelor.library.feature.surveys.view.error

/**
 * An exception for failures while presenting a survey.
 */
internal data class SurveyPresentationException(
    override val message: String,
    override val cause: Throwable?
) : Exception(message, cause)
