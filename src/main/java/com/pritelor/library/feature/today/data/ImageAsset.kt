package com.pritelor.library.feature.today.data

/**
 * One size of an image: where it is and how large it is, in pixels.
 */
data class ImageAsset(
    val url: String,
    val width: Int,
    val height: Int
)
