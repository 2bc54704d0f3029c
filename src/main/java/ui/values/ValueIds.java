/*
 * Holds one compile-time int constant, id, with no other members.
 */
package ui.values;

public final class ValueIds {

    public static final int id = 0x7f110146;
}
