/*
 * Declares a single suspending fetch that yields sponsorship data, or null.
 */
package app.data

interface ResultSource {

    suspend fun fetch(): app.sponsorship.model.SponsorshipData?
}
