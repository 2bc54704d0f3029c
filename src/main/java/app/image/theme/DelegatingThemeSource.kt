/*
 * Serves themed images, strings, raw URIs, colors and integers by first asking a Theme delegate
 * and otherwise using the app's packaged resources. Resource IDs become ThemeKey lookups by
 * splitting the resource entry name on underscores. ThemeKey.resourceKey is turned back into a
 * resource ID through ResourceUtils.getIdentifier for the fallback. Fallback URIs use the
 * android.resource scheme, with the package name as authority and the decimal resource ID as path.
 */
package app.image.theme

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.IntegerRes
import app.theme2.Theme
import app.theming.ThemeKey
import com.selbero.azimov.model.ResourceUtils

class DelegatingThemeSource(private val delegate: Theme) : ImageThemeSource {

    /**
     * The entry name needs at least four underscore-separated parts: a_b_c_d maps to ThemeKey("a",
     * "b", "c", "d"). Fewer parts throw IndexOutOfBoundsException, and any parts after the fourth
     * are dropped.
     */
    private fun resolveKey(context: Context, resourceId: Int): ThemeKey {
        val keyStr = context.resources.getResourceEntryName(resourceId)

        // Get resource key components from name
        val keyComponents = keyStr.split('_')
        return ThemeKey(keyComponents[0], keyComponents[1], keyComponents[2], keyComponents[3])
    }

    /**
     * Returns null when getIdentifier returns 0 for the given resource type and key.
     */
    private fun resolveUri(context: Context, key: ThemeKey, scheme: String): Uri? {
        val resourceId = ResourceUtils.getIdentifier(scheme, key.resourceKey)

        val parsedUri = if (resourceId != 0) {
            Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resourceId.toString(10))
                .build()
        } else {
            null
        }

        return parsedUri
    }

    /**
     * Rejects ID 0 before getString, getColor or getInteger use it to look up an entry name.
     */
    private fun checkResourceId(@IntegerRes resId: Int) {
        if (resId == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }

    /**
     * Tries the exact key first, then the same key with its last part set to xxhdpi, both from the
     * delegate. Only after both miss does useDefault choose between null and a drawable resource.
     * Alt text comes from the delegate's alt_text key, or from a matching string resource in the
     * fallback.
     */
    override fun getImage(context: Context, key: ThemeKey, useDefault: Boolean): ImageTheme? {
        val altTextKey = ThemeKey(key.feature, key.item, key.type, "alt_text")
        val xxhdpiKey = ThemeKey(key.feature, key.item, key.type, "xxhdpi")

        if (delegate.hasKey(key)) {
            val uriString = delegate.getValue<String>(key)
            return ImageTheme(Uri.parse(uriString), delegate.getValue<String>(altTextKey))
        }

        if (delegate.hasKey(xxhdpiKey)) {
            val uriString = delegate.getValue<String>(xxhdpiKey)
            return ImageTheme(Uri.parse(uriString), delegate.getValue<String>(altTextKey))
        }

        if (!useDefault) {
            return null
        }

        // Fall back to resources
        val uri = resolveUri(context, key, "drawable") ?: return null

        val stringResourceId = ResourceUtils.getIdentifier("string", altTextKey.resourceKey)
        return if (stringResourceId != 0) {
            ImageTheme(uri, getString(context, stringResourceId))
        } else {
            ImageTheme(uri)
        }

    }

    override fun getString(context: Context, resourceId: Int): String {
        checkResourceId(resourceId)
        val key = resolveKey(context, resourceId)

        return if (delegate.hasKey(key)) {
            // If the delegate holds the key but its value is null, the packaged string is used.
            delegate.getValue<String>(key) ?: context.resources.getString(resourceId)
        } else {
            context.resources.getString(resourceId)
        }
    }

    override fun getRawUri(context: Context, key: ThemeKey, useDefault: Boolean): Uri? {
        if (delegate.hasKey(key)) {
            return Uri.parse(delegate.getValue<String>(key))
        }

        if (!useDefault) {
            return null
        }

        return resolveUri(context, key, "raw")
    }

    override fun getColor(context: Context, @ColorRes resourceId: Int): Int {
        checkResourceId(resourceId)
        val key = resolveKey(context, resourceId)
        return if (delegate.hasKey(key)) {
            try {
                // A delegate value that Color.parseColor rejects with IllegalArgumentException
                // falls back to the packaged color.
                Color.parseColor(delegate.getValue<String>(key))
            } catch (ex: IllegalArgumentException) {
                context.resources.getColor(resourceId, context.theme)
            }
        } else {
            context.resources.getColor(resourceId, context.theme)
        }
    }

    override fun getInteger(context: Context, @IntegerRes resourceId: Int): Int {
        checkResourceId(resourceId)
        val key = resolveKey(context, resourceId)
        // A null delegate value falls back to the packaged integer. A non-numeric value makes
        // toInt throw NumberFormatException.
        return if (delegate.hasKey(key)) {
            (delegate.getValue<String>(key))?.toInt() ?: context.resources.getInteger(resourceId)
        } else {
            context.resources.getInteger(resourceId)
        }
    }
}
