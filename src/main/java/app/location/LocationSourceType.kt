package app.location

/**
 * Where a location fix came from.
 */
enum class LocationSourceType {
    BEACON,
    GPS
}
