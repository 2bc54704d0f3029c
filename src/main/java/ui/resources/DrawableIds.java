/*
 * Holds one int constant, id, available as a compile-time constant.
 */
package ui.resources;

public final class DrawableIds {

    public static final int id = 0x7f080145;
}
