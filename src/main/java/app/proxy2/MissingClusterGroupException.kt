package app.proxy2

/**
 * No cluster group is known for the event, so no proxy call can be made (the proxy helper tells the user).
 */
class MissingClusterGroupException : ProxyException("No cluster group found")
