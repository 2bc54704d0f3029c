package app.resourceids;

/**
 * 리스트 레이아웃 ID.
 */
public final class ListLayoutIds {
    /**
     * 레이아웃 ID
     */
    public final static int layoutId = 2130968918;
}
