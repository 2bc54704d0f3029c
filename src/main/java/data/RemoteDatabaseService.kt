/*
 * Fetches a named database over HTTP with OkHttp on the IO dispatcher and returns its body as a
 * stream with its length, or null when no base URL is set or the server does not answer with a
 * body.
 */
package data

import dataimport.StreamSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads databases from the event API: GET <base URL>/<folder>/<source id>.
 */
open class RemoteDatabaseService(
    private val baseUrl: String,
    private val client: OkHttpClient,
    private val folder: String
) : DatabaseService {

    override suspend fun download(sourceId: String): StreamSource? = withContext(Dispatchers.IO) {
        // An empty base URL means no remote source, so no request is made.
        if (baseUrl.isEmpty()) return@withContext null
        // A trailing slash on the base URL is dropped so only one slash comes before the folder.
        val request = Request.Builder().url("${baseUrl.trimEnd('/')}/$folder/$sourceId").build()
        // Errors thrown by execute are not caught here and reach the caller.
        val response = client.newCall(request).execute()
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            null
        } else {
            StreamSource(body.source(), body.contentLength())
        }
    }
}
