package app.sponsorship2

/**
 * Where the sponsorship service is reached.
 */
interface SponsorshipLocalDataSource {
    fun getBaseUrl(): String
}
