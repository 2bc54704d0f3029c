package legacy;

import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;

import app.events2.Nav;

/**
 * Opens a navigation target while no screen of the app shows: the app is started at its
 * launcher, which hands the target on to the main screen.
 */
public class LegacyRouter {

    public void open(Nav nav) {
        Context context = Controller.getContext();
        Intent intent = new Intent(context, Loader.getLaunchActivityClass());
        intent.putExtra("navigation", nav.toUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
