package app.push.components

/**
 * What the push product shows: its inbox of messages.
 */
interface PresentationModule {
    fun getMessages(): InboxMessages
}
