package app.image.theme

import android.content.Context
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IntegerRes
import app.theming.ThemeKey

/**
 * A source for theme data that supports retrieval of Drawable and Color theme resources.
 */
interface ImageThemeSource {

    /**
     * The empty named companion only gives the interface a Holder to hang members on.
     */
    companion object Holder

    /**
     * Returns null when no image is found. useDefault is honoured by DelegatingThemeSource but
     * ignored by ResourceThemeSource.
     */
    fun getImage(context: Context, key: ThemeKey, useDefault: Boolean = true): ImageTheme?

    fun getString(context: Context, resourceId: Int): String

    fun getRawUri(context: Context, key: ThemeKey, useDefault: Boolean = true): Uri?

    @ColorInt
    fun getColor(context: Context, @ColorRes resourceId: Int): Int

    fun getInteger(context: Context, @IntegerRes resourceId: Int): Int
}
