/*
 * Stand-in for Urban Airship's push manager: whether the user allows notifications, kept in memory.
 */
package com.urbanairship.push;

public class PushManager {

    private volatile boolean userNotificationsEnabled;

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }
}
