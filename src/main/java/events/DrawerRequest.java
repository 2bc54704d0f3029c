package events;

/**
 * Posted on the event bus to open, close or toggle a drawer of the main screen, by its gravity,
 * and to lock it in that state or not.
 */
public class DrawerRequest {

    /** What to do with the drawer. */
    public enum Action { open, close, toggle }

    public final int gravity;
    public final Action action;
    public final boolean lock;

    public DrawerRequest(int gravity, Action action) {
        this(gravity, action, false);
    }

    public DrawerRequest(int gravity, Action action, boolean lock) {
        this.gravity = gravity;
        this.action = action;
        this.lock = lock;
    }
}
