/*
 * Reads query parameters from URIs that may lack a scheme by parsing them with a prefix first. An
 * opaque result yields null or an empty map.
 */
package app.uri

import android.net.Uri

internal object UriParams {

    // Adds a scheme in front so that scheme-less input is parsed as a hierarchical URI
    private fun toPrefixedUri(uri: Uri): Uri = Uri.parse("abc://${uri.toString()}")

    fun getQueryParameter(uri: Uri, parameterName: String): String? {
        val prefixedUri = toPrefixedUri(uri)
        return if (!prefixedUri.isOpaque) {
            prefixedUri.getQueryParameter(parameterName)
        } else {
            null
        }
    }

    fun getQueryParameters(uri: Uri): Map<String, String> {
        val prefixedUri = toPrefixedUri(uri)
        return if (!prefixedUri.isOpaque) {
            // Each name keeps only its first value, and a name with no value maps to an empty
            // string: x?a=1&a=2&b gives {a=1, b=}.
            prefixedUri.queryParameterNames.associate { parameterName ->
                Pair(parameterName, prefixedUri.getQueryParameter(parameterName) ?: "")
            }
        } else {
            emptyMap()
        }
    }
}
