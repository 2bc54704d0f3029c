package actions

import com.pritelor.core.model.MeetingId

/**
 * The state of one action of one item.
 */
interface ActionModel {
    val objectIdentifier: MeetingId
    val type: ActionType
}
