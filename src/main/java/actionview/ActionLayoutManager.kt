package actionview

import actions.ActionModel
import actions.ActionType

/**
 * Which of a row's actions show, and in which order: the primary ones first, then the secondary;
 * tells its listener whether the row has none.
 */
class ActionLayoutManager(
    private val primaryActions: Set<ActionType>,
    private val secondaryActions: Set<ActionType>
) {
    private var visibilityListener: ((Boolean) -> Unit)? = null

    fun setVisibilityListener(listener: (Boolean) -> Unit) {
        visibilityListener = listener
    }

    fun layout(actions: Map<ActionType, ActionModel>): List<ActionModel> {
        val shown = (primaryActions + secondaryActions).mapNotNull { type -> actions[type] }
        visibilityListener?.invoke(shown.isEmpty())
        return shown
    }
}
