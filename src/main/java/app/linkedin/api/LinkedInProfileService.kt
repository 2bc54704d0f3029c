/*
 * Loads a LinkedIn member profile through Retrofit with Gson, using a Person deserializer and a
 * Share serializer. Requests go over an OkHttp client that adds a header interceptor fed from the
 * account store, an auth interceptor and a token authenticator. fetchProfile turns older field
 * names into a v2 projection and sends it over that client. fetchPersonWithEmail instead builds a
 * one-off client carrying the supplied token. It zips the profile request with an email request
 * and copies the first email handle into the returned Person.
 */
package app.linkedin.api

import app.ids.LinkedInAccountStore
import app.ids.LinkedInConfig
import app.ids.SessionManager
import app.linkedin.auth.AuthInterceptor
import app.linkedin.auth.TokenAuthenticator
import app.linkedin.auth.TokenHeaderInterceptor
import app.linkedin.model.Person
import app.linkedin.model.Share
import com.pritelor.integration.linkedin.data.PersonV2Deserializer
import com.pritelor.integration.linkedin.data.ShareV2Serializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.github.scribejava.core.oauth.OAuth20Service
import retrofit2.converter.gson.GsonConverterFactory
import io.reactivex.Single
import io.reactivex.rxkotlin.zipWith
import okhttp3.OkHttpClient

class LinkedInProfileService(config: LinkedInConfig,
                             oAuth20Service: OAuth20Service,
                             loginManager: SessionManager,
                             accountManager: LinkedInAccountStore,
                             okHttpClient: OkHttpClient = OkHttpClient(),
                             baseUrl: String) : ProfileService {
    companion object {

        private fun getElements(it: JsonObject): JsonArray {
            return it.getAsJsonArray("elements")
        }

        /**
         * first() throws on an empty array, so no email element fails the email Single and with it
         * the zipped result.
         */
        private fun firstElement(it: JsonArray): JsonObject {
            return it.first().asJsonObject
        }

        private fun getHandle(it: JsonObject): JsonObject {
            return it.getAsJsonObject("handle~")
        }

        private fun getEmailAddress(it: JsonObject): String {
            return it["emailAddress"].asString
        }

        /**
         * copy keeps every other Person field and replaces only emailAddress.
         */
        private fun combinePersonEmail(pair: Pair<Person, String>): Person {
            return pair.first.copy(emailAddress = pair.second)
        }
    }

    private val retrofit: Retrofit

    private val httpClient: OkHttpClient
    /**
     * Derived from httpClient with newBuilder, so it keeps that client's settings and adds the
     * auth pieces on top.
     */
    private val authedClient: OkHttpClient
    private val accounts: LinkedInAccountStore
    private val gsonBuilder: GsonBuilder = GsonBuilder()

    init {
        httpClient = okHttpClient
        accounts = accountManager

        authedClient = httpClient.newBuilder()
                .authenticator(TokenAuthenticator(oAuth20Service, accountManager))
                .addInterceptor(TokenHeaderInterceptor { accounts.loadAccount()?.accessToken })
                .addInterceptor(AuthInterceptor(config, accountManager, loginManager))
                .build()

        gsonBuilder.registerTypeAdapter(Person::class.java, PersonV2Deserializer())
        gsonBuilder.registerTypeAdapter(Share::class.java, ShareV2Serializer())

        retrofit = Retrofit.Builder().client(authedClient).baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    /**
     * Null or empty input returns null, so the projection parameter is left out of the request.
     * Example: ["first-name", "picture-urls::(original)", "foo"] gives
     * "(firstName,profilePicture(displayImage~:playableStreams),id)". Unknown names are dropped,
     * so all-unknown input gives "(id)".
     */
    private fun buildFields(profileTransforms: List<String>?): String? {
        if (profileTransforms == null || profileTransforms.isEmpty()) {
            return null
        }

        val fields = ArrayList<String>()

        for (transform in profileTransforms) {

            val field = when (transform) {
                "first-name" -> "firstName"
                "last-name" -> "lastName"
                "picture-url", "picture-urls::(original)" -> "profilePicture(displayImage~:playableStreams)"

                else -> null
            }

            if (field != null) {
                fields.add(field)
            }
        }

        // The set collapses duplicates, such as both picture names mapping to one field; insertion
        // order is kept and "id" always comes last.
        val uniqueFields = fields.toMutableSet()
        uniqueFields.add("id")

        return "(" + uniqueFields.joinToString(",") + ")"
    }

    override fun fetchProfile(profileTransforms: List<String>?): Single<Person> {
        return retrofit.create(LinkedInApi::class.java)
                .getPerson(buildFields(profileTransforms))
    }

    override fun fetchPersonWithEmail(withAccessToken: String): Single<Person> {
        // Built from the plain httpClient, not authedClient, so only the given token header is
        // added, with no authenticator or auth interceptor.
        val authedClient = httpClient.newBuilder()
                .addInterceptor(TokenHeaderInterceptor { withAccessToken })
                .build()

        // newBuilder keeps the base URL, Gson converter and Rx call adapter and swaps only the
        // client.
        val overrideRetrofit = retrofit.newBuilder()
                .client(authedClient)
                .build()

        val api = overrideRetrofit.create(LinkedInApi::class.java)

        // A fixed projection, independent of buildFields.
        val personRequest = api.getPerson("(id,firstName,lastName,profilePicture(displayImage~:playableStreams))")
        val emailRequest = api.getEmail()
                .map(Companion::getElements)
                .map(Companion::firstElement)
                .map(Companion::getHandle)
                .map(Companion::getEmailAddress)

        // zip emits only when both requests succeed; if either fails, the combined Single fails.
        return personRequest.zipWith(emailRequest)
                .map(Companion::combinePersonEmail)
    }
}
