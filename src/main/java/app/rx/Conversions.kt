/*
 * Convert between Boolean and Int; only 1 maps to true, so 2 or -1 give false.
 */
package app.rx

fun intToBoolean(integer: Int): Boolean {
    return integer == 1
}

fun booleanToInt(bool: Boolean): Int {
    return if (bool) 1 else 0
}
