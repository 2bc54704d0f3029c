package routing

/**
 * An error that is thrown when the pipeline stage failed.
 */
public data class PipelineStageFailedException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
