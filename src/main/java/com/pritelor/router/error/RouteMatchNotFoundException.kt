package com.pritelor.router.error

/**
 * Thrown when no matching route is found for a routing context.
 *
 * @property message Description of the error
 * @property cause Optional throwable cause
 */
data class RouteMatchNotFoundException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
