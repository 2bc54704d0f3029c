package app.inbox.action

import app.viewmodel.ViewIntent

/**
 * What the push inbox screen asks of its view model.
 */
sealed class RichPushInboxAction : ViewIntent {
    /**
     * The row at position was picked; a null position fetches the inbox again.
     */
    data class Select(val position: Int?) : RichPushInboxAction()
}
