/*
 * Stand-in for Urban Airship's automation Trigger: the trigger type, the goal (weight) at which it
 * fires, and an optional predicate on the event.
 */
package com.urbanairship.automation;

public class Trigger {

    private final int type;
    private final double goal;
    private final com.urbanairship.json.JsonPredicate predicate;

    public Trigger(int type, double goal, com.urbanairship.json.JsonPredicate predicate) {
        this.type = type;
        this.goal = goal;
        this.predicate = predicate;
    }
}
