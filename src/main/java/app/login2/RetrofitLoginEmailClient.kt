/*
 * Sends login email requests through Retrofit with Gson bodies and RxJava2 Singles. Both responses
 * and upstream failures become a LoginEmailResult, so a failed HTTP call yields an unsuccessful
 * result instead of an error signal.
 */
package app.login2

import rest.ApiResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Single
import okhttp3.OkHttpClient
import api.ApiService
import login.LoginEmailResult

class RetrofitLoginEmailClient(okHttpClient: OkHttpClient, baseUrl: String) : LoginEmailClient {

    /**
     * Built once per client, so the base URL and the OkHttp client stay fixed for its lifetime.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    override fun sendLoginEmail(eventCode: String, email: String, channelId: String?): Single<LoginEmailResult> {
        val request = LoginEmailRequest(eventCode, email)
        // A new ApiService proxy is created on each call, and channelId is passed through as
        // given, null included.
        return retrofit.create(ApiService::class.java)
            .sendLoginEmail(request, channelId)
            .map(this::mapResponse)
            .onErrorReturn { mapError(it) }
    }

    private fun mapResponse(response: ApiResponse) =
        LoginEmailResult(
            success = response.success,
            rateLimitReached = response.code == 429 //Always check for rate limiting, even without call failure
        )

    /**
     * The throwable is not inspected and rateLimitReached is not set here, so callers cannot tell
     * a failure's cause.
     */
    private fun mapError(throwable: Throwable) =
        LoginEmailResult(
            success = false //Failure on http call
        )
}
