/*
 * Defines an ActionFilter keyed by InterestsKeys that keeps only InterestsAction items whose
 * status is Interested or Locked.
 */
package app.interests

import app.interestsdata.LogoutStatus
import app.actionfilters.ActionFilter
import actions.ActionModel
import app.interestsactions.InterestsKeys
import app.interestsmodel.InterestsAction

/**
 * Interests Filter Definition
 */
object InterestsFilter : ActionFilter(
    InterestsKeys,
    InterestsPredicate
) {
    private object InterestsPredicate : (ActionModel) -> Boolean {
        override fun invoke(action: ActionModel): Boolean {
            val states = arrayOf(LogoutStatus.Interested, LogoutStatus.Locked)

            // Any other ActionModel type is rejected.
            return if (action is InterestsAction) states.contains(action.data.status) else false
        }
    }
}
