package com.selbero.azimov.services;

/**
 * The user's registration for an item: none known, not registered, registered, or waiting.
 */
public enum RegistrationStatus {
    NONE,
    UNREGISTERED,
    REGISTERED,
    PENDING
}
