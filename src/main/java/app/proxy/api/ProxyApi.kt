package app.proxy.api

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import dx.t_2
import hx.a_2
import hx.f_2
import hx.n_2
import hx.o_2
import hx.p_2
import hx.s_2

/**
 * Path templates differ. Websurvey and contact_me hard-code v1 and have no leading slash. The
 * others take version as a path segment and start with a slash.
 */
interface ProxyApi {

    /**
     * User identity goes as sso_id and sso_token parameters. The calls that carry a body take
     * neither of them.
     */
    @f_2("v1/websurveys/{event_code}")
    suspend fun getWebSurvey(
        @s_2("event_code") eventCode: String,
        @hx.t_2("sso_id") ssoId: String,
        @hx.t_2("sso_token") ssoToken: String
    ): t_2<ProxyWebSurveyResponse>

    /**
     * Shares its path template with dropSwapRegistration. Only the annotation, the sso parameters
     * and the request body tell them apart.
     */
    @f_2("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @hx.t_2("sso_id") ssoId: String,
        @hx.t_2("sso_token") ssoToken: String,
    ): t_2<ProxyRegistrationGetResponse>

    /**
     * Takes no sso_id or sso_token, unlike getRegistration on the same path. A failed response can
     * go to parseDropSwapResponse.
     */
    @n_2("/{version}/registrations/{event_code}")
    suspend fun dropSwapRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @a_2 request: ProxyRegistrationDropSwapRequest
    ): t_2<ProxyRegistrationDropSwapResponse>

    /**
     * Returns the recommendations associated with a specific event.
     *
     * @param version Proxy endpoint version (ex. "v1")
     * @param eventCode Event identifier
     * @param ssoId User identifier
     * @param ssoToken User authentication token
     * @param type Recommendation type
     * @param subtype Recommendation subtype
     */
    @f_2("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @hx.t_2("sso_id") ssoId: String,
        @hx.t_2("sso_token") ssoToken: String,
        @hx.t_2("type") type: String,
        @hx.t_2("subtype") subtype: String
    ): t_2<ProxyRecommendationsResponse>

    @o_2("/{version}/auth/{event_code}")
    suspend fun postAuthentication(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @a_2 body: ProxyAuthRequestBody
    ): t_2<ProxyAuthResponse>

    /**
     * Applies a registration action for an event.
     *
     * @param version Proxy endpoint version (ex. "v1")
     * @param eventCode Event identifier
     * @param action Registration action, sent as the last path segment
     * @param body Registration request body
     */
    @p_2("/{version}/registrations/{event_code}/{action}")
    suspend fun updateRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @s_2("action") action: String,
        @a_2 body: ProxyRegistrationRequest
    ): t_2<ProxyRegistrationResponse>

    /**
     * Submits a contact-me request for a specific event.
     *
     * @param request Contact-me request body
     * @param eventCode Event identifier
     */
    @o_2("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @a_2 request: ProxySubmitContactMeRequest,
        @s_2("event_code") eventCode: String
    ): t_2<ProxySubmitContactMeResponse>

    /**
     * A failed response can be handed to ErrorResponseParser.parseMeetingResponse to recover a
     * typed body.
     */
    @f_2("/{version}/meetings/{event_code}")
    suspend fun getMeeting(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @hx.t_2("sso_id") ssoId: String,
        @hx.t_2("sso_token") ssoToken: String
    ): t_2<ProxyMeetingResponse>

    /**
     * Posts favourites for a specific event.
     *
     * @param version Proxy endpoint version (ex. "v1")
     * @param eventCode Event identifier
     * @param body Favourites request body
     */
    @o_2("/{version}/favs/{event_code}")
    suspend fun postFavs(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @a_2 body: ProxyFavsRequestBody
    ): t_2<ProxyFavsResponse>
}
