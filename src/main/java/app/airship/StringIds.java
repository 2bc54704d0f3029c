/*
 * Two fixed integer constants for string slots, read by code elsewhere.
 */
package app.airship;

public final class StringIds {

    public static final int firstString = 2131034145;
    public static final int secondString = 2131034146;
}
