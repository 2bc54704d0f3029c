/*
 * Stand-in for Urban Airship's action (the push SDK is not served here): what an action does with
 * its arguments.
 */
package com.urbanairship.actions;

public abstract class Action {

    public abstract ActionResult perform(ActionArguments arguments);
}
