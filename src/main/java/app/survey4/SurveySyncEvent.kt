package app.survey4

/**
 * Outcome of syncing the surveys of a linked object.
 */
sealed class SurveySyncEvent {
    data class Success(val surveys: List<Any>) : SurveySyncEvent()

    data class Error(val reason: Throwable?) : SurveySyncEvent()
}
