package app.resourceids;

import com.salesforce.dreamforce.R;

/**
 * View ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ViewIds {

    public static final int emptyView = R.id.emptyView;
    public static final int recyclerView = R.id.recyclerView;

    private ViewIds() {
    }
}
