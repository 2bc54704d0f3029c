package core;

import android.content.res.Configuration;
import android.view.MenuItem;

/**
 * The main screen's side menu drawer, driven through the activity's lifecycle and its home and
 * back presses.
 */
public interface DrawerController {

    /**
     * Told when the drawer is closed or home is pressed while it is closed.
     */
    interface Listener {
        void onDrawerDismissed();
    }

    void setListener(Listener listener);

    void onHomePressed();

    boolean isDrawerOpen(int gravity);

    void reattach();

    void refreshMenu();

    boolean onBackPressed();

    void onStart();

    void onStop();

    void destroy();

    void onConfigurationChanged(Configuration configuration);

    void syncState();

    boolean onOptionsItemSelected(MenuItem item);
}
