/*
 * A single fixed integer constant for the theme slot, read elsewhere.
 */
package app.airship;

public final class ThemeIds {
    public static final int theme = 2132017162;
}
