package app.linkedin

import app.ids.LinkedInConfig
import app.linkedin.api.ProfileService
import lt.z_2

internal open class AttendeeExtensionsSource(
    private val config: LinkedInConfig,
    private val linkedInService: ProfileService
) {

    /**
     * Field list comes from config, unlike AttendeeExtensionsLoader's fixed picture keys.
     */
    open fun load(): z_2<Map<String, String>> = z_2.f { z_2.k(config.profileFields) }
        .j { linkedInService.fetchProfile(it) }
        .l { it.asAttendeeExtensions() }

}
