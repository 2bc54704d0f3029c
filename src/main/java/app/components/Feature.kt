package app.components

/**
 * A component of a feature module, told when it is created.
 */
interface Feature : Component {
    fun onCreate()
}
