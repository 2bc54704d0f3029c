package actionable

import actions.ActionModel
import actions.ActionType
import agenda.ScheduleEntry

/**
 * An entry of a page that offers actions (favorite...) on its row.
 */
interface ActionableSessionItem : ScheduleEntry {
    val actions: Map<ActionType, ActionModel>
}
