package app.share2

import actions.ActionModel
import actions.ActionType
import app.share.ShareType
import com.pritelor.core.model.MeetingId

/**
 * type is always ShareType. It is declared outside the constructor, so it is left out of equals,
 * hashCode and copy.
 */
data class ShareActionModel(
    override val objectIdentifier: MeetingId,
    val state: ShareState
) : ActionModel {

    /**
     * The type of this model, [ShareType].
     */
    override val type: ActionType = ShareType

    /** The states of the share action */
    enum class ShareState {
        /** The state is being loaded */
        Loading,
        /** The object can be shared */
        Loaded,
        /** The share action was invoked */
        Invoked,
        /** The object can't be shared */
        Empty
    }
}
