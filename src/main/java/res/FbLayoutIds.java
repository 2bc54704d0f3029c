package res;

import com.salesforce.dreamforce.R;

/**
 * Layout ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class FbLayoutIds {

    public static final int alert_dialog_email_entry = R.layout.alert_dialog_email_entry;
    public static final int view_login_fragment = R.layout.view_login_fragment;

    private FbLayoutIds() {
    }
}
