/*
 * Stand-in for Urban Airship's deep-link action: the app's subclass opens the link.
 */
package com.urbanairship.actions;

public abstract class DeepLinkAction extends Action {
}
