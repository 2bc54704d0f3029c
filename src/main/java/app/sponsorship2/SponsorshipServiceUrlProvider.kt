package app.sponsorship2

import app.res.ConfigUtils

class SponsorshipServiceUrlProvider : SponsorshipLocalDataSource {
    /**
     * Read from config on every call, never cached here.
     */
    override fun getBaseUrl(): String =
        ConfigUtils.requireString(
            "CONFIG_sponsorship_service_base_url",
            "",
        )
}
