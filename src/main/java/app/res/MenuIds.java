package app.res;

import com.salesforce.dreamforce.R;

/**
 * Menu ids of the app's resources (src/main/res/menu), as the generated R holds them.
 */
public final class MenuIds {

    public static final int myProfile = R.menu.myProfile;
    public static final int postMessage = R.menu.postMessage;

    private MenuIds() {
    }
}
