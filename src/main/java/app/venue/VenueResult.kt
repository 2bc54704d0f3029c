package app.venue

import com.selbero.azimov.model.Venue

/**
 * One venue, or why it could not be found; a failure is a value, not an error of the stream.
 */
sealed class VenueResult {
    data class Success(val venue: Venue) : VenueResult()
    data class Failure(val error: Throwable) : VenueResult()
}
