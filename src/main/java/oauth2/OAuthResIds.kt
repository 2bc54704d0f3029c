package oauth2

import com.salesforce.dreamforce.R

/**
 * The resources of the OAuth 2.0 login screens, in the generated R.
 */
object OAuthResIds {
    /** The message of the loading dialog shown while a token is requested. */
    val loadingMessage: Int = R.string.loading
}
