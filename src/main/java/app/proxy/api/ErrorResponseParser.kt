package app.proxy.api

import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import retrofit2.Response

/**
 * Callers must handle null from every method. An error body may be missing or may not match the
 * expected type, and no method throws for that.
 */
interface ErrorResponseParser {

    /**
     * Tries to parse a meeting response from an API response
     * that failed with an error code
     * @param response response with unsuccessful error code
     * @return ProxyMeetingResponse response body, if it could be parsed. Null otherwise
     */
    suspend fun parseMeetingResponse(response: Response<ProxyMeetingResponse>): ProxyMeetingResponse?

    /**
     * Tries to parse a drop/swap response from an API response
     * that failed with an error code
     * @param response response with unsuccessful error code
     * @return ProxyRegistrationDropSwapResponse response body, if it could be parsed. Null otherwise
     */
    suspend fun parseDropSwapResponse(response: Response<ProxyRegistrationDropSwapResponse>): ProxyRegistrationDropSwapResponse?

    /**
     * Tries to parse a registration response from an API response
     * that failed with an error code
     * @param response response with unsuccessful error code
     * @return ProxyRegistrationResponse response body, if it could be parsed. Null otherwise
     */
    suspend fun parseRegistrationResponse(response: Response<ProxyRegistrationResponse>): ProxyRegistrationResponse?


    /**
     * Tries to parse a registration GET response from an API response
     * that failed with an error code
     * @param response response with unsuccessful error code
     * @return ProxyRegistrationGetResponse response body, if it could be parsed. Null otherwise
     */
    suspend fun parseRegistrationGetResponse(response: Response<ProxyRegistrationGetResponse>): ProxyRegistrationGetResponse?

}
