package app.linkedin

import app.linkedin.api.ProfileService
import lt.z_2

internal open class AttendeeExtensionsLoader(
    private val linkedInService: ProfileService
) {

    /**
     * Fixed picture keys, unlike AttendeeExtensionsSource, which uses configured fields.
     */
    private val pictureKeys = listOf("picture-url", "picture-urls::(original)")

    open fun loadAttendeeExtensions(): z_2<Map<String, String>> = linkedInService
        .fetchProfile(pictureKeys)
        .l { it.asAttendeeExtensions() }

}
