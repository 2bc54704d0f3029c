package app.actions.model

/**
 * A category of actions (the agenda, interests...) that the schedule's agenda and filters offer;
 * key names the extra data that marks a session of the category.
 */
interface ActionCategory {
    val key: String
}
