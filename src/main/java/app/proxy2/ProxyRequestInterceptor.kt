package app.proxy2

/**
 * Marks what gives a proxy request its headers (ProxyHeaderInterceptor); ProxyRequest keeps it.
 */
interface ProxyRequestInterceptor
