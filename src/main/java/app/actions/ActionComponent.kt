package app.actions

import actions.ActionExecutor
import actions.ActionType
import app.actions.model.ActionCategory
import app.components.Component
import app.filters.descriptor.DateFilter

/**
 * The actions that rows of the schedule offer, and the date filters of the schedule's filter
 * screen.
 */
interface ActionComponent : Component {

    fun actionRegistry(): ActionRegistry

    /** Runs the actions of the rows through the registered definitions that can run them. */
    val actionExecutor: ActionExecutor

    /** Keeps the sessions of the coming days. */
    fun nextDaysFilter(): DateFilter

    /** Keeps the sessions that start at or after a time of day. */
    fun startDateFilter(): DateFilter

    /** Keeps the sessions that end at or before a time of day. */
    fun endDateFilter(): DateFilter
}

/**
 * The actions known to the product.
 */
open class ActionRegistry {
    private val definitions = mutableListOf<ActionDefinition>()

    fun register(definition: ActionDefinition) {
        definitions += definition
    }

    fun definitions(): List<ActionDefinition> = definitions.toList()
}

/**
 * One action: its type and the category it puts sessions in, if any.
 */
open class ActionDefinition(
    val type: ActionType,
    private val category: ActionCategory? = null
) {
    fun category(): ActionCategory? = category
}

/**
 * The schedule's action component: an empty registry that features fill, and the date filters.
 */
open class DefaultActionComponent : ActionComponent {
    private val registry = ActionRegistry()

    override fun actionRegistry(): ActionRegistry = registry

    override val actionExecutor: ActionExecutor = ActionExecutor { activity, action, onResult ->
        registry.definitions().filterIsInstance<ActionExecutor>()
            .any { it.execute(activity, action, onResult) }
    }

    override fun nextDaysFilter(): DateFilter = DateFilter.NextDays

    override fun startDateFilter(): DateFilter = DateFilter.StartTime

    override fun endDateFilter(): DateFilter = DateFilter.EndTime
}
