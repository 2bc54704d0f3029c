/*
 * Holds an authorization URL plus an optional nonce and PKCE, both defaulting to null.
 */
package app.okta

data class OktaRequest(
    val authorizationUrl: String,
    val nonce: String? = null,
    val pkce: com.github.scribejava.core.pkce.PKCE? = null,
)
