package app.fragments;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import bus.EventBus;

/**
 * Screen opened by a navigation path: it can be on the event bus from its creation or while it is
 * resumed, and can show its title in the action bar.
 */
public abstract class NavigableFragment extends BaseFragment {

    /**
     * True to be on the event bus from onCreate to onDestroy.
     */
    public boolean isRegisteredOnCreate() {
        return false;
    }

    /**
     * True to be on the event bus from onResume to onPause.
     */
    public boolean isRegisteredOnResume() {
        return false;
    }

    /**
     * True to show the action bar with this screen's title while it is resumed.
     */
    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRegisteredOnCreate()) {
            EventBus.register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRegisteredOnResume()) {
            EventBus.register(this);
        }
        if (shouldShowHeader()) {
            ActionBar actionBar = getActionBarCompat();
            if (actionBar != null) {
                actionBar.show();
                CharSequence title = getTitle();
                if (title != null) {
                    actionBar.setTitle(title);
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (isRegisteredOnResume()) {
            EventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (isRegisteredOnCreate()) {
            EventBus.unregister(this);
        }
        super.onDestroy();
    }
}
