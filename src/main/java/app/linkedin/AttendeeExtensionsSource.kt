/*
 * Fetches the profile fields named by config and maps the result to attendee extensions; defer
 * reads the config again at each subscription.
 */
package app.linkedin

import app.ids.LinkedInConfig
import app.linkedin.api.ProfileService
import io.reactivex.Single

open class AttendeeExtensionsSource(
    private val config: LinkedInConfig,
    private val linkedInService: ProfileService
) {

    open fun load(): Single<Map<String, String>> = Single.defer { Single.just(config.getProfileFields()) }
        .flatMap { linkedInService.fetchProfile(it) }
        .map { it.asAttendeeExtensions() }

}
