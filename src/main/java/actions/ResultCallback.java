package actions;

/**
 * Receives the Boolean outcome of an action.
 */
public interface ResultCallback {

    void onValue(Boolean value);
}
