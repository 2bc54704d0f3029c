/*
 * OAuth exception subtype for this verification package, passing message and cause straight
 * through.
 */
package com.pritelor.okta.verification

import com.github.scribejava.core.exceptions.OAuthException

class OktaOAuthException(message: String? = null, cause: Exception? = null) :
    OAuthException(message, cause)
