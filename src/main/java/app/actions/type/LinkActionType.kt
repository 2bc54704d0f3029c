package app.actions.type

import actions.ActionType

/**
 * The type of a link action, named by the extra data key that holds the items' links.
 */
data class LinkActionType(override val name: String) : ActionType
