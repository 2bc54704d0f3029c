/*
 * Fetches the profile with a fixed list of two picture fields and converts it into the attendee
 * extension map.
 */
package app.linkedin

import app.linkedin.api.ProfileService
import io.reactivex.Single

open class AttendeeExtensionsLoader(
    private val linkedInService: ProfileService
) {

    private val pictureKeys = listOf("picture-url", "picture-urls::(original)")

    open fun loadAttendeeExtensions(): Single<Map<String, String>> = linkedInService
        .fetchProfile(pictureKeys)
        .map { it.asAttendeeExtensions() }

}
