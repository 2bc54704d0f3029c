package app.map

/**
 * The outcome of loading a map project; a failure is a value, not an error of the stream.
 */
sealed class TelroLinResult {
    data class Error(val error: Throwable) : TelroLinResult()
}
