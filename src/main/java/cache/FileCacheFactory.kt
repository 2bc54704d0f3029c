package cache

import android.content.Context
import java.io.File

/**
 * Gives the folder of the attendee cache: under the given cache path, or the app's cache folder.
 */
class FileCacheFactory(private val context: Context) {
    fun directory(cachePath: File?): File = File(cachePath ?: context.cacheDir, "attendee")
}
