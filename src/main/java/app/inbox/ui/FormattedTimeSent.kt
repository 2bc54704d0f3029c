package app.inbox.ui

/**
 * A view data for presentation sent time.
 * @param text means time displayed
 * @param contentDescription is a presentation to be used as the accessibility description
 */
data class FormattedTimeSent(val text: String, val contentDescription: String)
