/*
 * Base registration error with an optional type, message and cause, compared by value.
 */
package com.pritelor.registration.api

/**
 * A registration error with an optional [type].
 */
open class RegistrationException(
    val type: RegistrationType? = null,
    override val message: String? = null,
    override val cause: Throwable? = null
) : RuntimeException() {

    /**
     * Equal when type, message and cause all match; a subclass instance compares only by these
     * three.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationException) return false

        if (type != other.type) return false
        if (message != other.message) return false
        if (cause != other.cause) return false

        return true
    }

    /**
     * Mixes the same three fields as equals with factor 31, null counting as 0, so all-null gives
     * 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }
}
