package app.linkedin.model

/**
 * A post to the member's LinkedIn feed: its text and, optionally, a link it shares.
 */
data class Share(val comment: String, val url: String? = null)
