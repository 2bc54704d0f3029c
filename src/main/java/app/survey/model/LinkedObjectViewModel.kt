package app.survey.model

/**
 * The object whose surveys the survey screen shows: its type ("event", "session", "entity") and id.
 */
data class LinkedObjectViewModel(val type: String, val id: String)
