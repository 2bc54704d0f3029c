package app.contactme.model

/**
 * The outcome of one contact request: whether the server took it.
 */
data class ContactMeResult(val success: Boolean)
