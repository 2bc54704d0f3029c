/*
 * Holds view ids of the generated R class as constants, for findViewById and layout lookups. Each
 * equals the R.id field of the same name.
 */
package res;

import com.salesforce.dreamforce.R;

/**
 * View ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ids {

    public static final int login_button_view_id = R.id.login_button_view_id;
    public static final int login_buttons_view_id = R.id.login_buttons_view_id;
    public static final int view_id_login_email_entry = R.id.view_id_login_email_entry;
    public static final int view_id_login_label = R.id.view_id_login_label;
    public static final int view_id_login_options = R.id.view_id_login_options;
    public static final int view_id_login_password = R.id.view_id_login_password;
    public static final int view_id_login_scanner = R.id.view_id_login_scanner;
    /**
     * An id finds a view only within a layout that declares it, such as the login views here.
     */
    public static final int view_id_login_username = R.id.view_id_login_username;

    private ids() {
    }
}
