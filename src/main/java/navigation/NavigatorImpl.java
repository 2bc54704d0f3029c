/*
 * Implements the multi-event Navigator by keeping the component given to its constructor; it
 * declares no methods of its own.
 */
package navigation;

import app.multievent.MultiEventComponent;

import presentation.Navigator;

/**
 * The navigator of the multi-event component.
 */
public class NavigatorImpl implements Navigator {

    private final MultiEventComponent component;

    public NavigatorImpl(MultiEventComponent component) {
        this.component = component;
    }
}
