package app.inbox.presentation

import java.util.Date

/**
 * One message of the push inbox, as its row shows it.
 */
data class RichPushMessage(
    val id: String,
    val title: String,
    val description: String,
    val sentTime: Date,
    val isRead: Boolean
)
