/*
 * Stand-in for Urban Airship's notification button info: tells of a tapped button of a push
 * notification.
 */
package com.urbanairship.push;

public class NotificationActionButtonInfo {
}
