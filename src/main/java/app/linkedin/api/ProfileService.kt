/*
 * Contract for loading a Person either by field names or with an explicit access token.
 */
package app.linkedin.api

import app.linkedin.model.Person
import io.reactivex.Single

/**
 * Interface for profile retrieval
 */
interface ProfileService {
    fun fetchProfile(profileTransforms: List<String>?): Single<Person>

    fun fetchPersonWithEmail(withAccessToken: String): Single<Person>
}
