/*
 * Stores the app's events per app code in the database settings and publishes them as a flow that
 * re-reads the settings whenever a change counter moves. refreshEventsWithResult fetches the JSON
 * list for the current app code, parses it, saves it and bumps the counter. saveEvent stores one
 * event and also bumps the counter. observeEvents first refreshes when the last successful refresh
 * is older than the configured interval, then follows the counter.
 */
package repository

import app.data.DatabaseSettings
import app.event.data.EventDto
import app.event.data.RepositoryResult
import app.multievent.MultiEventConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The app's events, kept in the app database. They are refreshed from the event API (the JSON
 * list at <base URL>/<name>?app_code=<app code>) when asked, and when read after the refresh
 * interval has passed.
 */
class EventRepositoryImpl @JvmOverloads constructor(
    private val name: String,
    private val config: MultiEventConfig,
    private val appInfoSource: AppInfoSource,
    private val settings: DatabaseSettings,
    private val client: OkHttpClient = OkHttpClient()
) : EventRepository {

    /**
     * Only changes of this value matter: each increment makes observeEvents read the stored events
     * again, and the initial value gives every new collector one read at once.
     */
    private val changes = MutableStateFlow(0)

    /**
     * Written on an IO thread after a refresh and read by collectors; its start value of 0 makes
     * the first collection refresh.
     */
    @Volatile
    private var lastRefresh = 0L

    override fun observeEvents(): Flow<List<EventDto>> = flow {
        // The refresh result is ignored here, and a failure leaves lastRefresh unchanged, so the
        // stored events still emit and the next collection tries again.
        if (System.currentTimeMillis() - lastRefresh > config.refreshIntervalMillis) {
            refreshEventsWithResult()
        }
        emitAll(changes.map { appInfoSource.appCode()?.let { settings.getEvents(it) } ?: emptyList() })
    }.flowOn(Dispatchers.IO)

    override suspend fun refreshEvents(): Boolean = refreshEventsWithResult() is RepositoryResult.Success

    override suspend fun refreshEventsWithResult(): RepositoryResult = withContext(Dispatchers.IO) {
        try {
            // A missing app code or an empty base URL fails before any request is made.
            val appCode = appInfoSource.appCode() ?: throw IllegalStateException("No app code")
            val baseUrl = appInfoSource.baseUrl()?.toString()
            if (baseUrl.isNullOrEmpty()) throw IllegalStateException("No API base URL")
            // With base URL "base/", name "events" and code "x1", the URL is
            // base/events?app_code=x1.
            val request = Request.Builder()
                .url("${baseUrl.trimEnd('/')}/$name?app_code=$appCode")
                .build()
            val body = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("Events request failed: ${response.code}")
                response.body?.string() ?: "[]"
            }
            // Any HTTP or parse error jumps to the catch before this save, so an item without an
            // id makes the refresh a Failure and nothing is saved.
            settings.saveEvents(appCode, parse(JSONArray(body)))
            lastRefresh = System.currentTimeMillis()
            // Bumped only after the save, so the re-read finds the new rows.
            changes.value++
            RepositoryResult.Success
        } catch (e: Exception) {
            RepositoryResult.Failure(e)
        }
    }

    override suspend fun saveEvent(event: EventDto) {
        withContext(Dispatchers.IO) {
            appInfoSource.appCode()?.let { settings.saveEvent(it, event) }
        }
        changes.value++
    }

    private fun parse(array: JSONArray): List<EventDto> = (0 until array.length()).map { index ->
        val item = array.getJSONObject(index)
        val keywords = item.optJSONArray("keywords")
        EventDto(
            id = item.getString("id"),
            title = item.text("title"),
            location = item.text("location"),
            version = item.text("min_app_version"),
            privateCode = item.text("private_code"),
            keywords = if (keywords == null) emptyList() else (0 until keywords.length()).map { keywords.getString(it) },
            date = item.text("date")?.let { parseDate(it) },
            json = item.optJSONObject("app_info")?.toString()
        )
    }

    /**
     * An absent key and a JSON null both give null.
     */
    private fun JSONObject.text(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null

    /**
     * Text that parses as a Long is taken as epoch milliseconds. Any other text must match the UTC
     * pattern with a literal Z, or the result is null.
     */
    private fun parseDate(text: String): Date? =
        text.toLongOrNull()?.let { Date(it) } ?: try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)
        } catch (e: Exception) {
            null
        }
}
