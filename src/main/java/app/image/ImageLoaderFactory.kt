/*
 * Builds a Coil ImageLoader whose HTTP client carries the app info from AppInfoProvider plus
 * Coil's default disk cache, and whose component registry holds one interceptor. The interceptor
 * expects the request data to be a list of ImageAsset entries. It reduces that list to a single
 * asset URL for the size Coil is loading at, then passes on a copy of the request that carries the
 * URL in place of the list. A pixel size picks the asset nearest in width plus height, while the
 * original size picks the largest asset.
 */
package app.image

import android.content.Context
import auth2.HttpClientBuilder
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.data.ImageAsset
import coil.ComponentRegistry
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Size
import coil.size.OriginalSize
import coil.size.PixelSize
import coil.util.CoilUtils
import kotlin.math.abs

/**
 * Builds the [ImageLoader] used to load images.
 */
class ImageLoaderFactory(
    private val context: Context,
    private val appInfoProvider: AppInfoProvider
) {

    fun buildImageLoader(): ImageLoader {
        return ImageLoader.Builder(context)
            .okHttpClient {
                val httpBuilder = HttpClientBuilder.Builder()
                    .withAppInfo(appInfoProvider)
                    .clientBuilder()
                val clientBuilder = httpBuilder.cache(CoilUtils.createDefaultCache(context))
                clientBuilder.build()
            }
            .componentRegistry(ComponentRegistry.Builder().also {
                // Intercept image URLs to select the asset best matching the requested size
                it.add(object : Interceptor {
                    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
                        // Wrapping the data in a one-item list lets filterIsInstance keep it only
                        // when it is a list. Any other data leaves assets empty, so selectAssetUrl
                        // fails its require with IllegalArgumentException.
                        val assets = listOf(chain.request.data)
                                .filterIsInstance<List<ImageAsset>>()
                                .flatten()
                        val assetUrl = selectAssetUrl(assets, chain.size)
                        // Set the asset URL in the request before passing it on
                        val request = chain.request
                                .newBuilder()
                                .data(assetUrl)
                                .build()
                        return chain.proceed(request)
                    }

                    fun selectAssetUrl(data: List<ImageAsset>, size: Size): String {
                        require(data.isNotEmpty()) { "Provided with an empty ImageAsset to load" }
                        return when (size) {
                            is PixelSize -> pickClosestAsset(data, size)
                            is OriginalSize -> pickLargestAsset(data)
                        }
                    }

                    // Each asset scores |width difference| + |height difference|. For a 200x200
                    // target, 100x100 scores 200 and 300x250 scores 150, so 300x250 wins. The
                    // strict comparison keeps the earlier asset on a tie.
                    private fun pickClosestAsset(list: List<ImageAsset>, size: PixelSize): String {
                        var minimumDistance = Int.MAX_VALUE
                        var bestAsset = list.first()
                        for (asset in list) {
                            val widthDiff = asset.width - size.width
                            val heightDiff = asset.height - size.height
                            val assetDistance = Math.abs(widthDiff) + Math.abs(heightDiff)
                            if (minimumDistance > assetDistance) {
                                minimumDistance = assetDistance
                                bestAsset = asset
                            }
                        }
                        return bestAsset.url
                    }

                    // longestAsset tracks the greatest width and widestAsset the greatest height,
                    // both starting from the last asset. For 100x400 then 300x200, longest is
                    // 300x200 and widest is 100x400. The width gap of 200 is at least the height
                    // gap of 200, so 300x200 is returned.
                    private fun pickLargestAsset(list: List<ImageAsset>): String {
                        var widestAsset = list.last()
                        var longestAsset = widestAsset

                        for (asset in list) {
                            if (asset.width > longestAsset.width) {
                                longestAsset = asset
                            }
                            if (asset.height > widestAsset.height) {
                                widestAsset = asset
                            }
                        }
                        if (widestAsset == longestAsset ||
                                abs(widestAsset.width - longestAsset.width) >= abs(widestAsset.height - longestAsset.height)
                        ) {
                            widestAsset = longestAsset
                        }
                        return widestAsset.url
                    }
                })
            }.build())
            .build()
    }

}
