package app.components

/**
 * A component that is told when the product releases it.
 */
interface ComponentListener : Component {
    fun onDestroy()

    override fun release() {
        onDestroy()
    }
}
