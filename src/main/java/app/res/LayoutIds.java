package app.res;

import com.salesforce.dreamforce.R;

/**
 * Layout ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class LayoutIds {

    public static final int appChooserRow = R.layout.appChooserRow;
    public static final int booleanFieldLayout = R.layout.booleanFieldLayout;
    public static final int emailFieldLayout = R.layout.emailFieldLayout;
    public static final int emptyStateItem = R.layout.emptyStateItem;
    public static final int progressDialog = R.layout.progressDialog;
    public static final int swipeRefreshList = R.layout.swipeRefreshList;
    public static final int tagRow = R.layout.tagRow;
    public static final int textFieldLayout = R.layout.textFieldLayout;
    public static final int textItem = R.layout.textItem;
    public static final int webDialog = R.layout.webDialog;

    private LayoutIds() {
    }
}
