/*
 * Supplies the base factory with a new PushAction on each createAction call.
 */
package app.push

import presentation.BaseActionFactory

class ActionFactory : BaseActionFactory() {

    override fun createAction(): PushAction {
        return PushAction()
    }
}
