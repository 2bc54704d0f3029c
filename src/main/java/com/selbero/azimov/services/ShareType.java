package com.selbero.azimov.services;

/**
 * An outside account that the attendee's profile can be imported from or shared to.
 */
public enum ShareType {
    LINKEDIN;

    /** The lower-case type name ("linkedin") that the share and login services compare against. */
    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
