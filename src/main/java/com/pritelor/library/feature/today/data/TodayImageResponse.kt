package com.pritelor.library.feature.today.data

/**
 * The Today screen's images as the server gives them.
 */
class TodayImageResponse {

    /**
     * Images for each part of the day; a part without its own images uses the default ones.
     */
    data class Data(
        val defaultImages: List<ImageAsset>,
        val morningImages: List<ImageAsset>?,
        val afternoonImages: List<ImageAsset>?,
        val eveningImages: List<ImageAsset>?
    )
}
