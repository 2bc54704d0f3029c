package app.location2

import errors.TypedError

/**
 * A location lookup's outcome: a fix, or the error that kept it from being found.
 */
sealed class LocationResult2 {
    data class LocationSuccess(val sample: LocationSample) : LocationResult2()

    data class LocationError(val error: TypedError) : LocationResult2()
}
