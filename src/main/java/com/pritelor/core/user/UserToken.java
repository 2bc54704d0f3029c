package com.pritelor.core.user;

/**
 * The token that requests to the event's API carry for the signed-in attendee.
 */
public class UserToken {

    private final String value;

    public UserToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
