/*
 * Recovers a typed body from a Retrofit response. It returns the successful body when there is
 * one. Otherwise it converts the error body with the Retrofit instance's own converter for the
 * target class. The four methods repeat these steps for four response types. Any Throwable from
 * conversion is caught, so callers get either a value or null. Conversion runs on Dispatchers.IO
 * because reading the error body is blocking I/O.
 */
package app.proxy.api

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import retrofit2.Response
import retrofit2.Retrofit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultErrorResponseParser(private val retrofit: Retrofit) : ErrorResponseParser {
    override suspend fun parseMeetingResponse(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse? {
        // body() is null for non-2xx responses and also for a successful response with no content.
        // In that second case errorBody() is null too, so the result is null.
        return response.body() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.errorBody()
                if (body != null) {
                    // With no annotations passed, the converter is picked by type alone. It is
                    // looked up on every call.
                    val converter = retrofit.responseBodyConverter<ProxyMeetingResponse>(
                        ProxyMeetingResponse::class.java,
                        arrayOf()
                    )
                    // convert consumes the error stream. A body whose shape does not match the
                    // class throws and ends in the catch below.
                    converter.convert(body)
                } else {
                    null
                }
            } catch (t: Throwable) {
                // Malformed content and read failures become null instead of propagating.
                null
            }
        }
    }

    override suspend fun parseDropSwapResponse(response: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse? {
        // Same steps as parseMeetingResponse, for the drop/swap type.
        return response.body() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.errorBody()
                if (body != null) {
                    val converter = retrofit.responseBodyConverter<ProxyRegistrationDropSwapResponse>(
                        ProxyRegistrationDropSwapResponse::class.java,
                        arrayOf()
                    )
                    converter.convert(body)
                } else {
                    null
                }
            } catch (t: Throwable) {
                null
            }
        }
    }

    override suspend fun parseRegistrationResponse(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        // Same steps, for the registration update type.
        return response.body() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.errorBody()
                if (body != null) {
                    val converter = retrofit.responseBodyConverter<ProxyRegistrationResponse>(
                        ProxyRegistrationResponse::class.java,
                        arrayOf()
                    )
                    converter.convert(body)
                } else {
                    null
                }
            } catch (t: Throwable) {
                null
            }
        }
    }

    override suspend fun parseRegistrationGetResponse(response: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse? {
        // Same steps, for the registration GET type.
        return response.body() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.errorBody()
                if (body != null) {
                    val converter = retrofit.responseBodyConverter<ProxyRegistrationGetResponse>(
                        ProxyRegistrationGetResponse::class.java,
                        arrayOf()
                    )
                    converter.convert(body)
                } else {
                    null
                }
            } catch (t: Throwable) {
                null
            }
        }
    }
}
