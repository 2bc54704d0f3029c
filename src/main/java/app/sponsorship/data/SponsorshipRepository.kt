package app.sponsorship.data

import app.sponsorship.model.SponsorshipData
import io.reactivex.Observable

/**
 * Interface for retrieving [SponsorshipData].
 */
interface SponsorshipRepository
{
    /**
     * Returns an [Observable] that can be used to observe [SponsorshipData].
     */
    fun observeSponsorships(): Observable<SponsorshipData>
}
