/*
 * Routing error with a required message and optional cause; data-class equality compares both.
 */
package com.pritelor.router.error

data class InvalidRoutingContextStateException(
    override val message: String,
    override val cause: Throwable? = null
) : Exception(message, cause)
