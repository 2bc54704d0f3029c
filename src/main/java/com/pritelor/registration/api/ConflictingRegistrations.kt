package com.pritelor.registration.api

/**
 * The ids of the registrations that clash with a requested one.
 */
data class ConflictingRegistrations(val ids: List<String>)
