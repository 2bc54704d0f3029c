/*
 * Reads a response body as text and parses it as a JSON object. It hands that object, the caller's
 * id and a header-only connection around the response to SyncLoginRequest.saveUserData. A response
 * without a body does nothing, and malformed JSON surfaces as IOException.
 */
package com.selbero.azimov.services

import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Passes JSON responses to the parser
 * @see JsonCallback
 */
open class JsonResponseHandler {

    private val parser: SyncLoginRequest = SyncLoginRequest(JsonCallback())

    /**
     * Handle the response
     */
    @Throws(IOException::class)
    open fun handleResponse(
        id: String?,
        response: Response
    ) {
        response.body?.string()?.let {
            try {
                parser.saveUserData(
                    JSONObject(it),
                    id,
                    ResponseConnection(response)
                )
            } catch (ex: JSONException) {
                throw IOException(ex)
            }
        }
    }

    /**
     * Forwards the response headers
     */
    private class ResponseConnection(
        private val response: Response
    ) : HttpURLConnection(response.request.url.toUrl()) {
        /**
         * This wrapper only answers header lookups from the OkHttp response; connect and
         * disconnect do nothing.
         */
        override fun disconnect() {
        }

        override fun usingProxy(): Boolean {
            return false
        }

        override fun connect() {
        }

        override fun getHeaderField(name: String): String? {
            return response.header(name)
        }
    }

}
