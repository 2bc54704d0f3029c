package com.pritelor.proxy.retrofit

/**
 * An exception for indicating issues in how the proxy client is configured.
 */
class ProxyConfigurationException(message: String) : RuntimeException(message)
