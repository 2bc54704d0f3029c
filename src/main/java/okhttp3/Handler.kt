/*
 * Defines a request handler contract. Its companion supplies a default handler that returns null
 * for every request, and an enabled flag that is computed once when the companion initializes.
 */
package okhttp3

import bootstrap.Bootstrap
import http.HttpRequest
import http.HttpResult
import java.io.IOException

interface Handler {
    @Throws(IOException::class)
    fun handle(request: HttpRequest?, response: HttpResponse): HttpResult?

    companion object {
        val DEFAULT = createDefault()
        val ENABLED = isEnabled()
        private fun createDefault(): Handler {
            return NullHandler()
        }

        private fun isEnabled(): Boolean {
            // The created instance is discarded, and ENABLED is true whenever this construction
            // returns without throwing.
            Bootstrap()
            return true
        }

        private class NullHandler : Handler {
            override fun handle(request: HttpRequest?, response: HttpResponse): HttpResult? {
                return null
            }
        }
    }
}
