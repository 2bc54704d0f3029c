package com.pritelor.router.error

/**
 * An exception thrown when pipeline execution fails.
 *
 * @property message Additional error message
 * @property cause The original exception that caused this error
 */
data class PipelineStageFailedException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
