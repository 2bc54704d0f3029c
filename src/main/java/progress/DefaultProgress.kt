package progress

/**
 * A load's progress as a plain value.
 */
data class DefaultProgress(
    override val percent: Int,
    override val isIndeterminate: Boolean = false,
) : LoadProgress {
    companion object {
        @JvmField
        val INDETERMINATE = DefaultProgress(0, true)
    }
}
