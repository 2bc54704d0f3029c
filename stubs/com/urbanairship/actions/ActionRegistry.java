/*
 * Stand-in for Urban Airship's action registry: the action that runs under each name.
 */
package com.urbanairship.actions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionRegistry {

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    /** The entry of the action name, made on first use. */
    public Entry getEntry(String name) {
        return entries.computeIfAbsent(name, key -> new Entry());
    }

    /** The action registered under one name. */
    public static class Entry {

        private volatile Action defaultAction;

        public void setDefaultAction(Action action) {
            defaultAction = action;
        }

        /** The action that runs under the name. */
        public Action getDefaultAction() {
            return defaultAction;
        }
    }
}
