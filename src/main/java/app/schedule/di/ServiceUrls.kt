package app.schedule.di

/**
 * Addresses of the event's services used when no setting names one.
 */
object ServiceUrls {
    /** The sponsorship and Today service; a setting (CONFIG_*_service_base_url) gives the real one. */
    const val DEFAULT_BASE_URL = "http://localhost/"
}
