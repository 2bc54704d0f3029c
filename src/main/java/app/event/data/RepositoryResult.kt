package app.event.data

/**
 * The outcome of refreshing the events: success, or the error that stopped it.
 */
sealed class RepositoryResult {
    object Success : RepositoryResult()

    data class Failure(val error: Throwable) : RepositoryResult()
}
