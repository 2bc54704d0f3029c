/*
 * Stand-in for Urban Airship's action value: the value an action is run with.
 */
package com.urbanairship.actions;

public class ActionValue {

    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    /** The value as text, or null when it is no text. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }
}
