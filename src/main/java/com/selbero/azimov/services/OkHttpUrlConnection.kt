/*
 * Adapts OkHttp to the HttpURLConnection API. Request properties accumulate in a Request.Builder
 * and output-stream writes go to an in-memory buffer. Timeout, redirect and cache settings go into
 * the supplied client builder. The first connect(), called directly or through any response
 * getter, freezes the request, builds a client and runs the call synchronously; later reads reuse
 * the stored response. Settings and body writes therefore only take effect when made before that
 * first connect.
 */
package com.selbero.azimov.services

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okhttp3.internal.http.HttpMethod
import okio.Buffer
import okio.BufferedSink

/**
 * Implements [java.net.HttpURLConnection] using OkHttp
 */
class OkHttpUrlConnection(
    url: URL, private val clientBuilder: OkHttpClient.Builder
) : HttpURLConnection(url) {

    /**
     * Stays null until connect; until then getRequest builds a fresh snapshot from the builder.
     */
    private var request: Request? = null
    private var call: Call? = null
    private var response: Response? = null
    private val requestBuilder: Request.Builder = Request.Builder().url(url)
    /**
     * Ensures the call runs at most once, however often connect is invoked.
     */
    private val connectStarted: AtomicBoolean = AtomicBoolean()
    /**
     * Holds the bytes written to getOutputStream; the whole buffer becomes the body on connect.
     */
    private val requestBuffer: Buffer = Buffer()

    /**
     * Get the request
     */
    private fun getRequest(): Request {
        // Before connect, each call builds a new Request, so property getters see headers added so
        // far.
        if (request == null) {
            return requestBuilder.build()
        }
        return request!!
    }

    /**
     * Get the response
     */
    private val repeatedlyCall: Response
        get() {
            // Header and status getters connect implicitly; if no response is available they throw
            // IOException.
            connect()
            // A null response here means an earlier connect threw; connectStarted stays true, so
            // connect will not retry, and every response getter fails this way.
            if (response == null) {
                throw IOException("No response")
            }
            return response!!
        }

    /**
     * Resolve if the response has a body
     */
    private fun hasResponseBody(response: Response): Boolean {
        return when {
            // HEAD never has a body. Codes 1xx, 204 and 304 count as bodiless unless
            // Content-Length is -1 or the transfer is chunked: a 304 with Content-Length 0 gives
            // false, and a 200 gives true.
            response.request.method == "HEAD" -> false
            (
                    response.code >= 100 && response.code < 200 || response.code == 204 || response.code == 304
                    ) -> {
                val contentLength = response.headers["Content-Length"]?.toLongOrNull()
                if (contentLength == -1L || "chunked".equals(
                            response.header("Transfer-Encoding"),
                            true
                    )
                ) {
                    true
                } else {
                    false
                }
            }
            else -> true
        }
    }

    /**
     * Null names or values are ignored; addHeader keeps earlier values of the same name, unlike
     * setRequestProperty.
     */
    override fun addRequestProperty(field: String?, newValue: String?) {
        if (field == null) {
            return
        }
        if (newValue == null) {
            return
        }
        requestBuilder.addHeader(
                field,
                newValue
        )
    }

    override fun connect() {
        // Only the first caller proceeds; connected is set before the call runs, so a failed
        // attempt still counts as connected.
        if (!connectStarted.getAndSet(true)) {
            connected = true
            try {
                // The body is read from the buffer, with its length taken at send time and its
                // type taken from the Content-Type header. It is one-shot because writeAll drains
                // the buffer, so it cannot be sent a second time.
                if (doOutput) {
                    val method = method
                    requestBuilder.method(
                            method,
                            object : RequestBody() {
                                override fun contentLength(): Long {
                                    return requestBuffer.size
                                }

                                override fun contentType(): MediaType? {
                                    val type = getRequest().headers["Content-Type"]
                                    return if (type == null) null else type.toMediaTypeOrNull()
                                }

                                @Throws(IOException::class)
                                override fun writeTo(sink: BufferedSink) {
                                    sink.writeAll(requestBuffer)
                                }

                                override fun isOneShot(): Boolean {
                                    return true
                                }
                            }
                    )
                } else {
                    // Without output, a method that requires a body, such as POST, gets an empty
                    // one, and other methods get none.
                    requestBuilder.method(method, if (HttpMethod.requiresRequestBody(method)) ByteArray(0).toRequestBody() else null)
                }
                request = requestBuilder.build()
                // The client is built here, so only timeout and redirect settings made before
                // connect apply.
                val client = clientBuilder.build()
                call = client.newCall(request!!)
                // execute() blocks the calling thread until the response headers arrive.
                response = call!!.execute()
            } catch (ex: IOException) {
                throw ex
            }
        }
    }

    /**
     * Before connect, both fields are null and nothing happens.
     */
    override fun disconnect() {
        if (call != null) {
            call!!.cancel()
        }
        if (response != null) {
            response!!.closeQuietly()
        }
    }

    override fun getErrorStream(): InputStream? {
        connect()
        val response = repeatedlyCall
        // Only a non-2xx response with a body yields a stream; anything else gives null.
        return if (hasResponseBody(response) && !response.isSuccessful) {
            response.body?.byteStream()
        } else null
    }

    override fun getHeaderField(field: String?): String? {
        if (field == null) {
            return null
        }
        val response = repeatedlyCall
        return response.header(field)
    }

    override fun getHeaderField(position: Int): String? {
        val response = repeatedlyCall
        // Past the last header there is none, as HttpURLConnection answers.
        return if (position < response.headers.size) response.headers.value(position) else null
    }

    override fun getHeaderFieldKey(position: Int): String? {
        val response = repeatedlyCall
        return if (position < response.headers.size) response.headers.name(position) else null
    }

    override fun getHeaderFields(): Map<String, List<String>> {
        val response = repeatedlyCall
        return response.headers.toMultimap().toMap()
    }

    @Throws(IOException::class)
    override fun getInputStream(): InputStream {
        connect()
        val response = repeatedlyCall
        // A missing body raises an IOException with no message.
        return response.body?.byteStream() ?: throw IOException()
    }

    @Throws(IOException::class)
    override fun getOutputStream(): OutputStream {
        // Bytes reach the server only when doOutput was true and they were written before connect.
        return requestBuffer.outputStream()
    }

    override fun getRequestProperties(): Map<String, List<String>> {
        // Before connect this reflects the builder; afterwards it reflects the request that was
        // sent.
        return getRequest().headers.toMultimap()
    }

    override fun getRequestProperty(field: String?): String? {
        if (field == null) {
            return null
        }
        return getRequest().headers[field]
    }

    @Throws(IOException::class)
    override fun getResponseCode(): Int {
        val response = repeatedlyCall
        return response.code
    }

    @Throws(IOException::class)
    override fun getResponseMessage(): String {
        val response = repeatedlyCall
        return response.message
    }

    override fun setConnectTimeout(timeoutMillis: Int) {
        super.setConnectTimeout(timeoutMillis)
        // Both the superclass field and the client builder are set, but the client only picks this
        // up when built in connect.
        clientBuilder.connectTimeout(
                timeoutMillis.toLong(), TimeUnit.MILLISECONDS
        )
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        super.setInstanceFollowRedirects(followRedirects)
        // Passes the value the caller supplies.
        clientBuilder.followRedirects(followRedirects)
    }

    override fun setReadTimeout(timeoutMillis: Int) {
        super.setReadTimeout(timeoutMillis)
        clientBuilder.readTimeout(
                timeoutMillis.toLong(), TimeUnit.MILLISECONDS
        )
    }

    override fun setRequestProperty(field: String?, newValue: String?) {
        if (field == null) {
            return
        }
        if (newValue == null) {
            return
        }
        // header() replaces any earlier values under this name.
        requestBuilder.header(
                field,
                newValue
        )
    }

    override fun setUseCaches(useCaches: Boolean) {
        super.setUseCaches(useCaches)
        // Disabling caches adds no-store; enabling later does not remove it.
        if (!useCaches) {
            val builder = CacheControl.Builder()
            builder.noStore()
            requestBuilder.cacheControl(
                    builder.build()
            )
        }
    }

    override fun toString(): String {
        return getRequest().toString()
    }

    override fun usingProxy(): Boolean {
        // A client is built just to check; the result is true only when a proxy was set on the
        // builder.
        return clientBuilder.build().proxy != null
    }

}
