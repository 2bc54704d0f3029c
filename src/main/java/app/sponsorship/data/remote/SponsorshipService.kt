package app.sponsorship.data.remote

import app.data.ResultSource

/**
 * The sponsorship service: fetches the event's current sponsorships.
 */
interface SponsorshipService : ResultSource
