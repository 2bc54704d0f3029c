/*
 * Fixed integer constants: an array of three values, plus the positions 0, 1 and 2 for reading it.
 */
package app.airship;

public final class AttrIds {
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;
    public static final int[] attributes = {2130969733, 2130969736, 2130969737};
}
