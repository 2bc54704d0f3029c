package app.registration

import com.pritelor.registration.api.RegistrationException

/**
 * A registration that conflicts with a session the user must attend; the message tells why.
 */
class MandatoryRegistrationException(message: String) : RegistrationException(message = message)
