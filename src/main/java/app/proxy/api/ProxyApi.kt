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
import app.registration.proxy.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import com.pritelor.proxy.survey.ProxySurveyAnswersRequest
import com.pritelor.proxy.survey.ProxySurveyAnswersResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Path templates differ. Websurvey and contact_me hard-code v1 and have no leading slash. The
 * others take version as a path segment and start with a slash.
 */
interface ProxyApi {

    /**
     * User identity goes as sso_id and sso_token parameters. The calls that carry a body take
     * neither of them.
     */
    @GET("v1/websurveys/{event_code}")
    suspend fun getWebSurvey(
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyWebSurveyResponse>

    /**
     * Shares its path template with dropSwapRegistration. Only the annotation, the sso parameters
     * and the request body tell them apart.
     */
    @GET("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
    ): Response<ProxyRegistrationGetResponse>

    /**
     * Takes no sso_id or sso_token, unlike getRegistration on the same path. A failed response can
     * go to parseDropSwapResponse.
     */
    @PATCH("/{version}/registrations/{event_code}")
    suspend fun dropSwapRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body request: ProxyRegistrationDropSwapRequest
    ): Response<ProxyRegistrationDropSwapResponse>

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
    @GET("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Query("type") type: String,
        @Query("subtype") subtype: String
    ): Response<ProxyRecommendationsResponse>

    @POST("/{version}/auth/{event_code}")
    suspend fun postAuthentication(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyAuthRequestBody
    ): Response<ProxyAuthResponse>

    /**
     * Applies a registration action for an event.
     *
     * @param version Proxy endpoint version (ex. "v1")
     * @param eventCode Event identifier
     * @param action Registration action, sent as the last path segment
     * @param body Registration request body
     */
    @PUT("/{version}/registrations/{event_code}/{action}")
    suspend fun updateRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Path("action") action: String,
        @Body body: ProxyRegistrationRequest
    ): Response<ProxyRegistrationResponse>

    /**
     * Submits a contact-me request for a specific event.
     *
     * @param request Contact-me request body
     * @param eventCode Event identifier
     */
    @POST("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @Body request: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String
    ): Response<ProxySubmitContactMeResponse>

    /**
     * A failed response can be handed to ErrorResponseParser.parseMeetingResponse to recover a
     * typed body.
     */
    @GET("/{version}/meetings/{event_code}")
    suspend fun getMeeting(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyMeetingResponse>

    /**
     * Posts favourites for a specific event.
     *
     * @param version Proxy endpoint version (ex. "v1")
     * @param eventCode Event identifier
     * @param body Favourites request body
     */
    @POST("/{version}/favs/{event_code}")
    suspend fun postFavs(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>

    /**
     * Submits the user's answers to one survey of the event.
     */
    @POST("/{version}/survey_answers/{event_code}")
    suspend fun submitSurveyAnswers(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Body body: ProxySurveyAnswersRequest
    ): Response<ProxySurveyAnswersResponse>
}
