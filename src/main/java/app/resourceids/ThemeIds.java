package app.resourceids;

/**
 * 테마 ID.
 */
public final class ThemeIds {
    /**
     * 테마 ID
     */
    public final static int themeId = 2131886479;

}
