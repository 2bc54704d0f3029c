package app.resourceids;

/**
 * 버튼 ID.
 */
public final class ButtonIds {
    /**
     * 버튼 ID
     */
    public final static int buttonId = 2131231152;
}
