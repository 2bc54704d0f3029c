package actions

/**
 * The type of an action on an item (share, link...), known by its name.
 */
interface ActionType {
    val name: String
}
