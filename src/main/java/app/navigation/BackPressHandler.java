package app.navigation;

/**
 * A screen that may take the back press itself (to ask before leaving, for one).
 */
public interface BackPressHandler {

    /** True when the back press was taken. */
    boolean onBackPressed();
}
