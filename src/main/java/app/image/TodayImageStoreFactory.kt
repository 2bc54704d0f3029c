/*
 * Serves the Today header's images as a flow that runs on the IO dispatcher. get first emits the
 * cached answer as Cached. It then calls fetch, which emits Network or Error, when there was no
 * readable cache or the file is older than the configured duration. A response is written back to
 * the cache only after it parses. The file name carries the event's pidSafe, so each event keeps
 * its own cache.
 */
package app.image

import android.content.Context
import app.today.TodayConfig
import app.util.LogUtil
import com.google.gson.Gson
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.data.TodayImageResponse
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The Today header's images: the cached answer first while it is younger than the configured cache duration, then
 * the answer of the Today service (GET <base url>today/images?event=<event code>), which is cached in turn.
 */
class TodayImageStoreFactory(
    private val context: Context,
    private val config: TodayConfig,
    private val appInfoProvider: AppInfoProvider,
    private val client: OkHttpClient = OkHttpClient(),
) : TodayImageStore {

    private val gson = Gson()

    /**
     * This is a getter, so the path is computed again, with the current event's pidSafe, on every
     * access.
     */
    private val cacheFile: File
        get() = File(context.cacheDir, "today_images_${appInfoProvider.createAppInfo().pidSafe}.json")

    override fun get(): Flow<TodayImageSource.TodayImageState> = flow {
        val (amount, unit) = config.getCacheDuration()
        val cached = readCache()
        if (cached != null) {
            emit(TodayImageSource.TodayImageState.Cached(cached))
        }
        // A missing file has lastModified 0, which gives a very large age. With a duration of (6,
        // HOURS), the limit is 21,600,000 ms, so a seven-hour-old cache is emitted and then
        // fetched again, and the collector may see Cached followed by Error.
        val age = System.currentTimeMillis() - cacheFile.lastModified()
        if (cached == null || age > unit.toMillis(amount.toLong())) {
            emit(fetch())
        }
    }.flowOn(Dispatchers.IO)

    private fun readCache(): TodayImageResponse.Data? =
        cacheFile.takeIf { it.exists() }?.let { file ->
            runCatching { gson.fromJson(file.readText(), TodayImageResponse.Data::class.java) }.getOrNull()
        }

    private fun fetch(): TodayImageSource.TodayImageState = try {
        val url = config.getBaseUrl().newBuilder()
            .addPathSegments("today/images")
            .addQueryParameter("event", appInfoProvider.createAppInfo().pidSafe)
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body == null) {
                TodayImageSource.TodayImageState.Error(IllegalStateException("HTTP ${response.code}"))
            } else {
                // Parsing comes before the write, so a body that is not valid JSON throws into the
                // catch and leaves the existing cache file unchanged.
                val data = gson.fromJson(body, TodayImageResponse.Data::class.java)
                cacheFile.writeText(body)
                TodayImageSource.TodayImageState.Network(data)
            }
        }
    } catch (e: Exception) {
        // Every failure, including network, parsing and the file write, becomes an Error state
        // instead of ending the flow.
        LogUtil.logDebug(TAG, "Today images: $e")
        TodayImageSource.TodayImageState.Error(e)
    }

    private companion object {
        const val TAG = "TodayImageStore"
    }
}
