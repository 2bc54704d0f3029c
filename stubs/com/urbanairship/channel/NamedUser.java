/*
 * Stand-in for Urban Airship's named user: the id the app gives, kept in memory.
 */
package com.urbanairship.channel;

public class NamedUser {

    private volatile String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
