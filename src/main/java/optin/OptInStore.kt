/*
 * Declares consent state, opt-in flag, prompt texts, startup and prompt-shown tracking.
 */
package optin

interface OptInStore {
    val hasConsent: Boolean

    var isOptedIn: Boolean

    val title: String?

    val summary: String?

    fun start()

    fun setPromptShown(wasPromptShown: Boolean)
}
