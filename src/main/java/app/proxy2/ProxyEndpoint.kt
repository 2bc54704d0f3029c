package app.proxy2

/**
 * The proxy's endpoints that ProxyRequestFactory builds URLs for; method is the path segment.
 */
enum class ProxyEndpoint(val method: String) {
    REGISTRATIONS("registrations"),
    MEETINGS("meetings"),
}
