package app.sponsorship.local

import app.sponsorship.model.SponsorshipData

/**
 * The sponsorships kept on the device.
 */
interface LocalSponsorshipSource {
    fun store(data: SponsorshipData)

    fun load(): SponsorshipData
}
