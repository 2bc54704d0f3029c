package app.resourceids;

/**
 * 툴바 ID.
 */
public final class ToolbarIds {
    /**
     * 툴바 ID
     */
    public final static int toolbarId = 2131165842;
}
