/*
 * Stand-in for Urban Airship's notification listener: told when a push notification is opened,
 * dismissed, or one of its buttons is tapped.
 */
package com.urbanairship.push;

public interface NotificationListener {

    boolean onNotificationOpened(NotificationInfo notificationInfo);

    boolean onNotificationForegroundAction(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationBackgroundAction(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(NotificationInfo notificationInfo);
}
