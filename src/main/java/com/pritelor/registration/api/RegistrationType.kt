package com.pritelor.registration.api

/**
 * The kind of a registration, as the registration table's type column names it
 * (e.g. "invite_session").
 */
data class RegistrationType(val name: String)
