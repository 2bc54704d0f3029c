/*
 * Header card data: greeting, background images and carousel cards, all absent or empty by
 * default.
 */
package app.today.view

import com.pritelor.library.feature.today.data.ImageAsset

data class TodayHeaderVM(val greeting: String? = null,
                         val backgroundImage: List<ImageAsset>? = null,
                         val cards: List<AdvertisingBannerObject> = listOf())
