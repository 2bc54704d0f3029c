package app.actionfilters

import actions.ActionModel
import actions.ActionType
import app.actions.model.ActionCategory

/**
 * An agenda category of an action type: a session belongs to it when its action of that type
 * passes the predicate (the session's extra data under the type's name marks it).
 */
open class ActionFilter(
    val type: ActionType,
    private val predicate: (ActionModel) -> Boolean
) : ActionCategory {

    override val key: String
        get() = type.name

    fun matches(action: ActionModel): Boolean = action.type == type && predicate(action)
}
