/*
 * Holds string resource ids of the generated R class as constants. Each is an id to resolve
 * through a Context or Resources, for example with getString, not the text itself.
 */
package res;

import com.salesforce.dreamforce.R;

/**
 * String ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class FbResourceIds {

    public static final int enterprise_tooling_password = R.string.enterprise_tooling_password;
    public static final int enterprise_tooling_username = R.string.enterprise_tooling_username;
    /**
     * Each field copies the R field of the same name, so a renamed or removed string resource
     * stops this class from compiling until it is changed here too.
     */
    public static final int globalUI_sendLink = R.string.globalUI_sendLink;
    public static final int string_global_cancel = R.string.string_global_cancel;
    public static final int string_global_emailNotRegisteredFatal = R.string.string_global_emailNotRegisteredFatal;
    public static final int string_global_login = R.string.string_global_login;
    public static final int string_global_selectAnOption = R.string.string_global_selectAnOption;
    public static final int string_global_sendingError = R.string.string_global_sendingError;

    private FbResourceIds() {
    }
}
