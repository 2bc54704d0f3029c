/*
 * Stand-in for Urban Airship's message-center action: the app's subclass opens its own inbox screen.
 */
package com.urbanairship.messagecenter.actions;

import com.urbanairship.actions.Action;

public abstract class MessageCenterAction extends Action {
}
