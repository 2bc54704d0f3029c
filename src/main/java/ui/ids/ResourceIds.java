/*
 * Holds a single int constant, id, usable wherever a compile-time constant is required.
 */
package ui.ids;

public final class ResourceIds {

    public static final int id = 0x7f040318;
}
