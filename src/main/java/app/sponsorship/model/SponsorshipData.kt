package app.sponsorship.model

import app.sponsorship3.SponsorshipScheduleItem

/**
 * The sponsorships as last fetched; timestamp is when they were fetched, in milliseconds.
 */
data class SponsorshipData(val timestamp: Long, val sponsorships: List<SponsorshipScheduleItem> = emptyList())
