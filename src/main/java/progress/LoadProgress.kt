package progress

/**
 * How far a load has come, in percent, or that it cannot tell (indeterminate).
 */
interface LoadProgress {
    val isIndeterminate: Boolean
    val percent: Int
}
