/*
 * Stand-in for Urban Airship's push listener: told of each push that arrives.
 */
package com.urbanairship.push;

public interface PushListener {

    void onPushReceived(PushMessage message, boolean notificationPosted);
}
