/*
 * Mirrors view ids from R under the same names as public constants, for finding the views of
 * bindings and list rows; each value is an id for findViewById, not a view.
 */
package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * View ids of the app's view bindings and list rows, as the generated R holds them.
 */
public final class AppIds {

    public static final int buttonId = R.id.buttonId;
    public static final int fill_layer = R.id.fill_layer;
    public static final int firstTextId = R.id.firstTextId;
    public static final int fl_section = R.id.fl_section;
    public static final int imageViewId = R.id.imageViewId;
    public static final int primaryTextId = R.id.primaryTextId;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int rowId = R.id.rowId;
    public static final int rowSecondaryTextId = R.id.rowSecondaryTextId;
    public static final int secondTextId = R.id.secondTextId;
    public static final int secondaryTextId = R.id.secondaryTextId;
    public static final int spaceId = R.id.spaceId;
    public static final int stroke_layer = R.id.stroke_layer;
    public static final int titleTextId = R.id.titleTextId;
    public static final int tv_section_title = R.id.tv_section_title;

    /**
     * Private so this final class is never instantiated; an id missing from R makes its field here
     * fail to compile.
     */
    private AppIds() {
    }
}
