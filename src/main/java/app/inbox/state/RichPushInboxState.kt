package app.inbox.state

import app.inbox.presentation.RichPushMessage
import app.viewmodel.DataState

/**
 * What the push inbox screen shows: the messages, whether a fetch runs, the last fetch's error and
 * the picked row.
 */
data class RichPushInboxState(
    override val data: List<RichPushMessage> = emptyList(),
    override val isLoading: Boolean = false,
    override val error: Throwable? = null,
    override val position: Int? = null
) : DataState<RichPushMessage>
