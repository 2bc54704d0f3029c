/*
 * Implements ResultCallback with an onValue that ignores its Boolean.
 */
package favorite.ui;

import actions.ResultCallback;

public class EmptyBooleanCallback implements ResultCallback {

    @Override
    public void onValue(Boolean value) {

    }
}
