/*
 * Stand-in for Urban Airship's action result: the value an action gives back, if any.
 */
package com.urbanairship.actions;

public class ActionResult {

    private final ActionValue value;

    private ActionResult(ActionValue value) {
        this.value = value;
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult(null);
    }

    public static ActionResult newResult(ActionValue value) {
        return new ActionResult(value);
    }
}
