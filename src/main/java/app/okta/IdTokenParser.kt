package app.okta

import android.text.TextUtils
import app.util.LogUtil
import app.util.MathUtil
import java.io.IOException
import java.util.regex.Pattern

/**
 * Builds the token from id_token; OktaAuthConfig uses this parser only when both b2c policies are
 * configured.
 */
class IdTokenParser : bj.a_2() {
    @Throws(IOException::class)
    override fun a(response: ej.h_2): ej.a_2? {
        val responseBody = response.a()
        hj.b_2.b(responseBody, "Response body is incorrect. Can't extract a token from an empty string")
        if (200 != response.b()) {
            f(responseBody)
        }
        return createToken(responseBody)
    }

    private fun createToken(jsonResponse: String): ej.a_2? {
        var accessToken = ""
        var refreshToken = ""
        var tokenType = ""
        var expiresIn = ""
        var scope = ""
        try {
            // If any extraction throws aj.a_2, the later fields stay empty and the id_token check
            // decides.
            accessToken = bj.a_2.e(jsonResponse, ID_TOKEN_PATTERN, true)
            tokenType = bj.a_2.e(jsonResponse, TOKEN_TYPE_PATTERN, false)
            expiresIn = bj.a_2.e(jsonResponse, ID_TOKEN_EXPIRES_PATTERN, false)
            refreshToken = bj.a_2.e(jsonResponse, REFRESH_TOKEN_PATTERN, false)
            scope = bj.a_2.e(jsonResponse, SCOPE_PATTERN, false)
        } catch (e: aj.a_2) {
            LogUtil.logDebug(TAG, "createToken: " + e.message)
        }
        // No id_token means no token, even if other fields matched.
        if (TextUtils.isEmpty(accessToken)) {
            return null
        }
        // expiresIn falls back to -1 when absent or not numeric.
        return c(accessToken, tokenType, MathUtil.parseInt(expiresIn, -1), refreshToken, scope, jsonResponse)
    }

    companion object {
        private val TAG: String = bj.a_2::class.java.getSimpleName()

        /**
         * \S*? stops at the first quote, so a value containing whitespace does not match.
         */
        private val ID_TOKEN_PATTERN: Pattern = Pattern.compile("\"id_token\"\\s*:\\s*\"(\\S*?)\"")
        private val TOKEN_TYPE_PATTERN: Pattern = Pattern.compile("\"token_type\"\\s*:\\s*\"(\\S*?)\"")
        /**
         * Accepts quoted or bare numbers; \D needs a following character, so
         * "id_token_expires_in": 3600, yields 3600.
         */
        private val ID_TOKEN_EXPIRES_PATTERN: Pattern = Pattern.compile("\"id_token_expires_in\"\\s*:\\s*\"?(\\d*?)\"?\\D")
        private val REFRESH_TOKEN_PATTERN: Pattern = Pattern.compile("\"refresh_token\"\\s*:\\s*\"(\\S*?)\"")
        private val SCOPE_PATTERN: Pattern = Pattern.compile("\"scope\"\\s*:\\s*\"(\\S*?)\"")
    }
}
