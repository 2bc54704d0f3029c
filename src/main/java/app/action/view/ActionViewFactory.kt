/*
 * Chooses and builds the ActionView for an Action. Actions whose interest status is
 * CannotBeInterested get a detached view. Plain actions go straight to the item factory. Every
 * other action first gets an ActionItemViewConfig from createConfig. It then goes to createDetail
 * for Detail types or to the context-taking create otherwise. createConfig sets button kind,
 * label, enabled state and icon from the action's type and status. Labels come from
 * ActionViewConfig, keyed by the action's source key.
 */
package app.action.view

import android.content.Context
import app.action.view.ActionViewFactory
import app.action.api.ActionViewStyle
import app.action.config.ActionViewConfig
import app.action.detached.Detached
import app.action.item.ActionItemViewConfig
import app.action.item.ActionView
import app.action.item.ActionViewFactories
import app.action.model.Action
import app.action.style.ButtonKind
import app.action.type.ActionType
import app.logout.InterestStatus

/**
 *  Implements default action view creation.
 */
internal open class DefaultActionViewFactory
constructor(
    private val context: Context,
    private val config: ActionViewConfig,
    private val factory: ActionViewFactories = ActionViewFactories.create()
) : ActionViewFactory<Action> {

    override fun createView(
        action: Action,
        actionViewStyle: ActionViewStyle
    ): ActionView =
        when {
            // The status check comes first, so a CannotBeInterested action is detached even when
            // its type is Plain or Detail.
            action.state.status == InterestStatus.CannotBeInterested ->
                Detached.create(action, actionViewStyle)
            action.type == ActionType.Plain ->
                factory.create(action, actionViewStyle)
            else -> {
                // A config is built only for actions that are neither detached nor Plain.
                val viewConfig = createConfig(action)
                when {
                    action.type is ActionType.Detail ->
                        factory.createDetail(action, actionViewStyle, viewConfig)
                    else ->
                        factory.create(context, action, actionViewStyle, viewConfig)
                }
            }
        }

    /**
     * Returns [ActionItemViewConfig] configuration for the action item based on its data.
     */
    protected open fun createConfig(action: Action): ActionItemViewConfig {
        // The source key picks status-specific labels; the Detail label ignores it.
        val sourceId = action.source.info.key
        return when {
            // Detail is tested before status, so a Detail action always gets a Default button with
            // the detail label, whatever its interest status.
            action.type is ActionType.Detail -> {
                ActionItemViewConfig(
                    buttonKind = ButtonKind.Default,
                    buttonLabel = config.detailLabel()
                )
            }
            else -> when (action.state.status) {

                // Interested actions get a Primary button with an icon.
                InterestStatus.Interested ->
                    ActionItemViewConfig(
                        buttonKind = ButtonKind.Primary,
                        buttonLabel = config.interestedLabel(sourceId),
                        icon = true
                    )

                // Locked actions show a Secondary button with an icon but disabled, so it cannot
                // be pressed.
                InterestStatus.Locked ->
                    ActionItemViewConfig(
                        buttonKind = ButtonKind.Secondary,
                        buttonLabel = config.lockedLabel(sourceId),
                        enabled = false,
                        icon = true
                    )

                else ->
                    ActionItemViewConfig(
                        buttonKind = ButtonKind.Default,
                        buttonLabel = config.defaultLabel(sourceId)
                    )
            }
        }
    }
}
