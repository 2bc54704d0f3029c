package app.http

import android.net.Uri
import androidx.core.net.UriCompat
import okhttp3.HttpUrl

/**
 * Converts URIs into safe display strings
 */
object UriSanitizer {

    /**
     * Converts the URI into a safe display string
     */
    @JvmStatic
    fun toSafeString(uri: Uri): String {
        // All three overloads reach this same UriCompat call, so they give the same display form.
        return UriCompat.toSafeString(uri)
    }

    /**
     * Converts the URL object into a safe display string
     */
    @JvmStatic
    fun HttpUrl.toSafeString(): String {
        // The value goes through its string form so it can be parsed as a Uri.
        return UriCompat.toSafeString(Uri.parse(this.toString()))
    }

    /**
     * Converts the String URL into a safe display string
     */
    @JvmStatic
    fun String.toSafeString(): String {
        return UriCompat.toSafeString(Uri.parse(this))
    }
}
