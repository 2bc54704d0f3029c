package agenda

/**
 * Selects the single item of a list.
 */
interface ItemSelector {
    /** The page key that the schedule's page list names it by ("schedule", "my_agenda"). */
    val urlType: String
}
