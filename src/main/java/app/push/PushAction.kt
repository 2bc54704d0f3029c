package app.push

/**
 * The action that runs when a push notification is opened.
 */
class PushAction
