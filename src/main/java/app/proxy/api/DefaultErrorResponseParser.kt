package app.proxy.api

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import dx.t_2
import dx.u_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * All four methods follow the same steps and differ only in the target type. A change to one
 * usually belongs in all four.
 */
class DefaultErrorResponseParser(private val retrofit: u_2) : ErrorResponseParser {
    override suspend fun parseMeetingResponse(response: t_2<ProxyMeetingResponse>): ProxyMeetingResponse? {
        // A non-null response.a() is returned directly. Only otherwise is the body read and
        // converted, on Dispatchers.IO.
        return response.a() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.d()
                if (body != null) {
                    // The converter is obtained on every call, not cached.
                    val converter = retrofit.i<ProxyMeetingResponse>(
                        ProxyMeetingResponse::class.java,
                        arrayOf()
                    )
                    converter.convert(body)
                } else {
                    null
                }
            } catch (t: Throwable) {
                // Any Throwable from reading or converting the body becomes null, so a malformed
                // error body never reaches the caller.
                null
            }
        }
    }

    override suspend fun parseDropSwapResponse(response: t_2<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse? {
        return response.a() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.d()
                if (body != null) {
                    val converter = retrofit.i<ProxyRegistrationDropSwapResponse>(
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

    override suspend fun parseRegistrationResponse(response: t_2<ProxyRegistrationResponse>): ProxyRegistrationResponse? {
        return response.a() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.d()
                if (body != null) {
                    val converter = retrofit.i<ProxyRegistrationResponse>(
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

    override suspend fun parseRegistrationGetResponse(response: t_2<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse? {
        return response.a() ?: withContext(Dispatchers.IO) {
            return@withContext try {
                val body = response.d()
                if (body != null) {
                    val converter = retrofit.i<ProxyRegistrationGetResponse>(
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
