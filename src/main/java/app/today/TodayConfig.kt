package app.today

import app.res.Settings
import app.schedule.di.ServiceUrls
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

open class TodayConfig {

    /**
     * One hour by default, given as an amount and its unit.
     */
    open fun getCacheDuration(): Pair<Int, TimeUnit> = 1 to TimeUnit.HOURS

    // Falls back to the sponsorship service URL when no today service URL is configured.
    open fun getBaseUrl(): HttpUrl {
        // If neither key is set, ServiceUrls.DEFAULT_BASE_URL is used.
        val baseUrl = Settings.getString("CONFIG_today_service_base_url")
            ?: Settings.getString(
                "CONFIG_sponsorship_service_base_url",
                ServiceUrls.DEFAULT_BASE_URL
            )
        return baseUrl.toHttpUrl()
    }
}
