/*
 * Stand-in for Urban Airship's push manager: whether the user allows notifications, and the app's
 * push and notification listeners, kept in memory (no push service delivers pushes here).
 */
package com.urbanairship.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {

    private volatile boolean userNotificationsEnabled;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private volatile NotificationListener notificationListener;

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    /** The listeners that a received push is handed to. */
    public List<PushListener> getPushListeners() {
        return pushListeners;
    }

    /** The listener that is told when a notification shows, opens or goes. */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }
}
