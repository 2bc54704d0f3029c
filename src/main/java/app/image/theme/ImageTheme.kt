package app.image.theme

import android.net.Uri

/**
 * Themed image: its [uri] and an optional alt text.
 */
data class ImageTheme(val uri: Uri, val altText: String? = null)
