/*
 * Reads an OAuth2AccessToken out of a token response with regular expressions instead of a JSON
 * parser, storing the id_token value as the access token. extract rejects an empty body and passes
 * any non-200 response to the inherited generateError. It then calls createToken, which pulls each
 * field out with extractParameter and the companion patterns. Only a missing id_token makes the
 * result null; any other missing field becomes an empty string.
 */
package app.okta

import android.text.TextUtils
import app.util.LogUtil
import app.util.MathUtil
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.Response
import com.github.scribejava.core.utils.Preconditions
import java.io.IOException
import java.util.regex.Pattern

class IdTokenParser : OAuth2AccessTokenJsonExtractor() {
    @Throws(IOException::class)
    override fun extract(response: Response): OAuth2AccessToken? {
        val responseBody = response.body
        // A null or empty body fails here, before the status code is looked at.
        Preconditions.checkEmptyString(responseBody, "Response body is incorrect. Can't extract a token from an empty string")
        if (200 != response.code) {
            generateError(response)
        }
        return createToken(responseBody)
    }

    private fun createToken(jsonResponse: String): OAuth2AccessToken? {
        var accessToken = ""
        var refreshToken = ""
        var tokenType = ""
        var expiresIn = ""
        var scope = ""
        try {
            // If any extraction throws OAuthException, the later fields stay empty and the id_token
            // check decides.
            accessToken = extractParameter(jsonResponse, ID_TOKEN_PATTERN, true)
            // Only the id_token call is required, so in practice an exception leaves every field
            // empty and the method returns null.
            tokenType = extractParameter(jsonResponse, TOKEN_TYPE_PATTERN, false)
            expiresIn = extractParameter(jsonResponse, ID_TOKEN_EXPIRES_PATTERN, false)
            refreshToken = extractParameter(jsonResponse, REFRESH_TOKEN_PATTERN, false)
            scope = extractParameter(jsonResponse, SCOPE_PATTERN, false)
        } catch (e: OAuthException) {
            LogUtil.logDebug(TAG, "createToken: " + e.message)
        }
        if (TextUtils.isEmpty(accessToken)) {
            return null
        }
        // expiresIn is an empty string when the field was absent and is passed to
        // MathUtil.parseInt with -1. The whole body is kept as the raw response.
        return OAuth2AccessToken(accessToken, tokenType, MathUtil.parseInt(expiresIn, -1), refreshToken, scope, jsonResponse)
    }

    companion object {
        /**
         * The first group of the pattern in the answer; a required one that is missing throws
         * OAuthException (scribejava 8 reads answers as JSON and has no such helper).
         */
        private fun extractParameter(response: String, pattern: Pattern, required: Boolean): String {
            val matcher = pattern.matcher(response)
            if (matcher.find()) {
                return matcher.group(1) ?: ""
            }
            if (required) {
                throw OAuthException("Response body is incorrect. Can't extract a '${pattern.pattern()}' from this: '$response'")
            }
            return ""
        }

        /**
         * The tag uses the parent class's simple name, so debug lines appear under
         * OAuth2AccessTokenJsonExtractor.
         */
        private val TAG: String = OAuth2AccessTokenJsonExtractor::class.java.simpleName

        private val ID_TOKEN_PATTERN: Pattern = Pattern.compile("\"id_token\"\\s*:\\s*\"(\\S*?)\"")
        private val TOKEN_TYPE_PATTERN: Pattern = Pattern.compile("\"token_type\"\\s*:\\s*\"(\\S*?)\"")
        /**
         * Accepts quoted or bare digits and needs a non-digit after them. For
         * "id_token_expires_in": 3600, the lazy group grows to 3600 and the comma satisfies \D.
         */
        private val ID_TOKEN_EXPIRES_PATTERN: Pattern = Pattern.compile("\"id_token_expires_in\"\\s*:\\s*\"?(\\d*?)\"?\\D")
        private val REFRESH_TOKEN_PATTERN: Pattern = Pattern.compile("\"refresh_token\"\\s*:\\s*\"(\\S*?)\"")
        private val SCOPE_PATTERN: Pattern = Pattern.compile("\"scope\"\\s*:\\s*\"(\\S*?)\"")
    }
}
