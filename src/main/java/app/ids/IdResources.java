/*
 * Holds three integer identifier constants for use by other code.
 */
package app.ids;

public final class IdResources {

    public static final int firstResId = 2131297046;
    public static final int secondResId = 2131297409;
    public static final int thirdResId = 2131297492;
}
