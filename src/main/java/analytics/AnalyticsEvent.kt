package analytics

/**
 * An event handed to the analytics tracker: a versioned name and its parameters.
 */
interface AnalyticsEvent {
    val name: String

    val params: Map<String, Any?>
}
