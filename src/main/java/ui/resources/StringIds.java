/*
 * Holds a single int constant named id, usable as a compile-time constant.
 */
package ui.resources;

public final class StringIds {

    public static final int id = 0x7f12023e;
}
