package app.sponsorship.model

/**
 * The sponsorships as last fetched; timestamp is when they were fetched, in milliseconds.
 */
data class SponsorshipData(val timestamp: Long)
