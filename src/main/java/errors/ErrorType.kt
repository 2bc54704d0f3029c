package errors

/**
 * The kinds of [TypedError].
 */
enum class ErrorType {
    NO_LOCATION,
    GPS_LOCATION_NOT_FOUND,
    GPS_DATA_SOURCE_DISABLED,
    BEACON_LOCATION_NOT_FOUND,
    BEACON_DATA_SOURCE_DISABLED,
    BEACON_DISABLED,
    LOCATION_SERVICES_DISABLED,
    ACCESS_FINE_LOCATION,
    BLUETOOTH_NOT_SUPPORTED,
    BLUETOOTH_DISABLED,
    INTERNET_DISABLED;

    /**
     * How serious an error is.
     */
    enum class Kind {
        FATAL
    }
}
