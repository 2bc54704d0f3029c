package com.pritelor.registration.api

/**
 * The first of several exceptions stands as their cause; null when there are none.
 */
internal fun compositeCause(exceptions: Array<out Throwable>): Throwable? = exceptions.firstOrNull()

/**
 * The messages of several exceptions, one per line; an exception without a message is named by
 * its class.
 */
internal fun compositeMessage(exceptions: Array<out Throwable>): String =
    exceptions.joinToString("\n") { it.message ?: it.javaClass.name }
