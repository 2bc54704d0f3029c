/*
 * Four fixed integer constants, one per named drawable slot, read by code elsewhere.
 */
package app.airship;

public final class DrawableIds {
    public static final int firstDrawable = 2130837530;
    public static final int fourthDrawable = 2130837533;
    public static final int secondDrawable = 2130837531;
    public static final int thirdDrawable = 2130837532;
}
