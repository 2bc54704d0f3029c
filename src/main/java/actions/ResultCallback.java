package actions;

/**
 * Receives the Boolean outcome of an action; a common.ResultCallback told its result through onValue.
 */
public interface ResultCallback extends common.ResultCallback {

    void onValue(Boolean value);

    @Override
    default void onResult(Boolean result) {
        onValue(result);
    }
}
