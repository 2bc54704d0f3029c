package app.resources

/**
 * Gives a resource value of the current theme (the tint of the push inbox's unread icons).
 */
interface ResourceProvider {
    fun getResourceValue(): Int
}
