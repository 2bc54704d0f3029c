package app.schedule.actions

import actions.ActionType

/**
 * These limits are not checked here. ActionLayoutConfigProvider trims each set to its limit.
 */
data class ActionLayoutConfig(
    val primaryActions: Set<ActionType> = emptySet(), // at most 1 item
    val secondaryActions: Set<ActionType> = emptySet(), // at most 3 items
)
