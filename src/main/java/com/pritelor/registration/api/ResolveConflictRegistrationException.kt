/*
 * Registration error carrying the conflicting registrations; its type, message and cause stay
 * null.
 */
package com.pritelor.registration.api

class ResolveConflictRegistrationException(val conflictingRegistrations: ConflictingRegistrations) :
    RegistrationException()
