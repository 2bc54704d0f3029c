/*
 * Wraps several throwables in one registration error, building cause and message lazily on first
 * access.
 */
package com.pritelor.registration.api

class CompositeRegistrationException(vararg exceptions: Throwable) : RegistrationException() {

    override val cause by lazy { compositeCause(exceptions) }

    override val message: String by lazy { compositeMessage(exceptions) }

}
