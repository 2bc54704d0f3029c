package api

import app.login2.LoginEmailRequest
import io.reactivex.Single
import rest.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The login server's API: asks it to send the login email. A null channel id is left out.
 */
interface ApiService {
    @POST("login/email")
    fun sendLoginEmail(
        @Body request: LoginEmailRequest,
        @Query("channel_id") channelId: String?
    ): Single<ApiResponse>
}
