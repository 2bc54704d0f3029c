package app.today.greeting

import com.pritelor.library.feature.today.data.ImageAsset

/**
 * The Today greeting: its text, the part of the day, and that part's header images (null until they load).
 */
data class Greeting(
    val text: String,
    val period: TimePeriod,
    val imageAssets: List<ImageAsset>?,
)
