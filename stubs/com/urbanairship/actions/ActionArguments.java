/*
 * Stand-in for Urban Airship's action arguments: the action's value and the metadata it runs with.
 */
package com.urbanairship.actions;

import android.os.Bundle;

public class ActionArguments {

    private final ActionValue value;
    private final Bundle metadata;

    public ActionArguments(ActionValue value, Bundle metadata) {
        this.value = value;
        this.metadata = metadata == null ? new Bundle() : metadata;
    }

    public ActionValue getValue() {
        return value;
    }

    public Bundle getMetadata() {
        return metadata;
    }
}
