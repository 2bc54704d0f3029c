package app.interestsmodel

import actions.ActionModel
import actions.ActionType
import app.interestsactions.InterestsKeys
import app.interestsdata.Interest
import com.pritelor.core.model.MeetingId

/**
 * The interests action of a session, with the user's interest in it.
 */
data class InterestsAction(val data: Interest) : ActionModel {
    override val objectIdentifier: MeetingId
        get() = data.id

    override val type: ActionType
        get() = InterestsKeys
}
