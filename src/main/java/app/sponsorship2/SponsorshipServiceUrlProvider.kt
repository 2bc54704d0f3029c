/*
 * Supplies the sponsorship service base URL from a configuration setting, with a fallback default.
 */
package app.sponsorship2

import app.res.Settings

class SponsorshipServiceUrlProvider : SponsorshipLocalDataSource {
    override fun getBaseUrl(): String =
        Settings.getNonNullString(
            "CONFIG_sponsorship_service_base_url",
            "",
        )
}
