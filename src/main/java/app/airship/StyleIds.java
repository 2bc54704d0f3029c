/*
 * Two fixed integer constants for style slots, read by code elsewhere.
 */
package app.airship;

public final class StyleIds {
    public static final int firstStyle = 2131886780;
    public static final int secondStyle = 2131886790;
}
