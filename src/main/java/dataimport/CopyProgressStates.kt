package dataimport

/**
 * The fixed progress states of an import.
 */
object CopyProgressStates {
    @JvmField
    val IDLE = CopyProgress(0, -1)
}
