package app.beacon;

/**
 * How a beacon sighting fires: on arrival in range, on departure, or on dwelling in range.
 */
public enum TriggerType {
    ARRIVAL,
    DEPARTURE,
    DWELL
}
