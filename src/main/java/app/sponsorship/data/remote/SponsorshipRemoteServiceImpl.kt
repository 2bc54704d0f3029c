/*
 * Each fetch runs one blocking OkHttp call on the IO dispatcher. The URL is built from the base
 * URL held locally and the current event code, and the body is mapped with SponsorshipMapping into
 * data stamped with the device's current time.
 */
package app.sponsorship.data.remote

import app.sponsorship.actions.SponsorshipMapping
import app.sponsorship.model.SponsorshipData
import app.sponsorship2.SponsorshipLocalDataSource
import com.pritelor.core.model.AppInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Fetches the event's sponsorships from the sponsorship service: GET <base URL>/sponsorships/<event
 * code>. Nothing is fetched while no base URL is set; a failed call throws.
 */
class SponsorshipRemoteServiceImpl(
    private val appInfoProvider: AppInfoProvider,
    private val localDataSource: SponsorshipLocalDataSource,
    private val client: OkHttpClient = OkHttpClient(),
    private val mapping: SponsorshipMapping = SponsorshipMapping()
) : SponsorshipService {

    override suspend fun fetch(): SponsorshipData? = withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed so that the base and the path join with exactly one slash.
        val baseUrl = localDataSource.getBaseUrl().trimEnd('/')
        val eventCode = appInfoProvider.createAppInfo().eventCode
        // A missing base URL or event code gives null, not an exception, and no request is sent.
        if (baseUrl.isEmpty() || eventCode.isNullOrEmpty()) {
            return@withContext null
        }
        val request = Request.Builder().url("$baseUrl/sponsorships/$eventCode").build()
        // use closes the response whether mapping succeeds or throws. A null body maps to an empty
        // list.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Sponsorships not fetched: HTTP ${response.code}")
            SponsorshipData(System.currentTimeMillis(), mapping.fromJson(response.body?.string()))
        }
    }
}
