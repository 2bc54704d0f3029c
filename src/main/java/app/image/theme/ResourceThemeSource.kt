/*
 * Serves theme images, strings, raw URIs, colors and integers straight from the app's packaged
 * resources, with no theme overrides. Images and raw files are found by looking up
 * ThemeKey.resourceKey as a drawable or raw identifier. They are returned as android.resource URIs
 * built from the package name and the numeric ID.
 */
package app.image.theme

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.ColorRes
import androidx.annotation.IntegerRes
import app.theming.ThemeKey
import com.selbero.azimov.model.ResourceUtils

class ResourceThemeSource : ImageThemeSource {

    /**
     * Throws IllegalArgumentException for ID 0 before any Resources call.
     */
    private fun checkResourceId(@IntegerRes resId: Int) {
        if (resId == 0) throw IllegalArgumentException("Invalid Resource ID given.")
    }

    /**
     * useDefault is not read, and a missing drawable gives null. Alt text is attached only when a
     * string resource exists under the same key with its last part set to alt_text.
     */
    override fun getImage(context: Context, key: ThemeKey, useDefault: Boolean): ImageTheme? {
        val altTextResourceKey = ThemeKey(key.feature, key.item, key.type, "alt_text").resourceKey
        val drawableResourceKey = key.resourceKey
        val drawableResourceId = ResourceUtils.getIdentifier("drawable", drawableResourceKey)
        val stringResourceId = ResourceUtils.getIdentifier("string", altTextResourceKey)

        if (drawableResourceId != 0) {
            val drawableUri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(drawableResourceId.toString(10))
                .build()

            return if (stringResourceId != 0) {
                ImageTheme(drawableUri, getString(context, stringResourceId))
            } else {
                ImageTheme(drawableUri)
            }
        }
        return null
    }

    /**
     * useDefault is not read here either; the result is null when no raw resource matches the key.
     */
    override fun getRawUri(context: Context, key: ThemeKey, useDefault: Boolean): Uri? {
        val resourceKey = key.resourceKey
        val resourceId = ResourceUtils.getIdentifier("raw", resourceKey)
        if (resourceId != 0) {
            return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.packageName)
                .path(resourceId.toString(10))
                .build()
        }
        return null
    }

    override fun getString(context: Context, resourceId: Int): String {
        checkResourceId(resourceId)
        return context.resources.getString(resourceId)
    }

    override fun getColor(context: Context, @ColorRes resourceId: Int): Int {
        checkResourceId(resourceId)
        return context.resources.getColor(resourceId, context.theme)
    }

    override fun getInteger(context: Context, resourceId: Int): Int {
        checkResourceId(resourceId)
        return context.resources.getInteger(resourceId)
    }
}
