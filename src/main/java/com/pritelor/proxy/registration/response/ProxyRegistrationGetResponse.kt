package com.pritelor.proxy.registration.response

/**
 * Answer of a registration call of the proxy.
 */
class ProxyRegistrationGetResponse
