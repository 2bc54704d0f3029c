/*
 * Declares the Retrofit GET endpoints for the member profile and email address, each returning an
 * RxJava Single.
 */
package app.linkedin.api

import app.linkedin.model.Person
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Interface for describing LinkedIn REST based api.
 */
interface LinkedInApi {
    @GET("v2/me")
    fun getPerson(@Query("projection") projection: String?): Single<Person>

    /**
     * The defaults ask for the member's email elements with each handle object expanded.
     */
    @GET("v2/emailAddress")
    fun getEmail(@Query("q") query: String = "members",
                 @Query("projection") projection: String = "(elements*(handle~))"): Single<JsonObject>
}
