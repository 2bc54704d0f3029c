package theme.service

import api.ApiEndpoint
import app.theming.ThemeKey
import io.reactivex.Maybe
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Fetches a feature's theme values from the event's server (endpoint "themes"): GET with the
 * feature and the version hash held; the answer is {"version_hash": "...", "themes": {"<feature>_<item>_<type>_<property>": "value"}}.
 * Nothing is emitted when the endpoint is not set, the server has nothing newer (304) or the
 * call fails, so the stored values are used.
 */
class RemoteThemeService(private val client: OkHttpClient = OkHttpClient()) : ThemeService {

    override fun fetchThemes(feature: String, versionHash: String?): Maybe<ThemeResult> = Maybe.defer<ThemeResult> {
        val url = if (ApiEndpoint.themes.isEnabled) ApiEndpoint.themes.url.toHttpUrlOrNull() else null
        if (url == null) {
            return@defer Maybe.empty()
        }
        val builder = url.newBuilder().addQueryParameter("feature", feature)
        if (versionHash != null) {
            builder.addQueryParameter("version_hash", versionHash)
        }
        client.newCall(Request.Builder().url(builder.build()).build()).execute().use { response ->
            val body = response.body?.string()
            if (response.code != 200 || body == null) {
                return@defer Maybe.empty()
            }
            val json = JSONObject(body)
            val values = json.optJSONObject("themes") ?: JSONObject()
            val themes = values.keys().asSequence().mapNotNull { name ->
                val parts = name.split('_')
                if (parts.size == 4) ThemeKey(parts[0], parts[1], parts[2], parts[3]) to values.getString(name) else null
            }.toMap()
            Maybe.just(ThemeResult.Remote(themes, json.optString("version_hash")))
        }
    }.onErrorComplete()
}
