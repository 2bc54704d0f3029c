package app.push.components

import app.providers.Provider

/**
 * Makes the action that runs when a push notification is opened.
 */
interface ActionComponent : Provider {
    fun createAction(): Any
}
