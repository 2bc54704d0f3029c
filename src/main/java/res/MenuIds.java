package res;

import com.salesforce.dreamforce.R;

/**
 * Menu ids of the app's resources (src/main/res/menu), as the generated R holds them.
 */
public final class MenuIds {

    public static final int create_account = R.menu.create_account;
    public static final int gameShare = R.menu.gameShare;
    public static final int rolesMenu = R.menu.rolesMenu;

    private MenuIds() {
    }
}
