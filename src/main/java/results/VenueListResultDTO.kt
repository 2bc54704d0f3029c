package results

import app.venue.VenueObject

/**
 * The venues of a map region, or why they could not be read; a failure is a value, not an error of
 * the stream.
 */
sealed class VenueListResultDTO {
    data class Success(val venues: List<VenueObject>) : VenueListResultDTO()
    data class Failure(val error: Throwable) : VenueListResultDTO()
}
