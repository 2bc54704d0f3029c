package app.navigation;

import android.os.Bundle;

/**
 * A listener that follows the lifecycle of the fragment it is registered with, and may take the back press.
 */
public interface LazyItem {

    /** The lifecycle events that a fragment hands on to its listeners. */
    enum LifecycleEvent { create, restore, start, resume, save, pause, stop, destroy }

    default void onCreate(Bundle bundle) {
    }

    default void onRestoreInstanceState(Bundle bundle) {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onSaveInstanceState(Bundle bundle) {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default boolean onBackPressed() {
        return false;
    }
}
