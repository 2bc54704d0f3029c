/*
 * Holds four integer identifier constants, kept separate from IdResources.
 */
package app.ids;

public final class StringResources {

    public static final int firstResId = 2131821314;
    public static final int secondResId = 2131821315;
    public static final int thirdResId = 2131821322;
    public static final int fourthResId = 2131821327;
}
