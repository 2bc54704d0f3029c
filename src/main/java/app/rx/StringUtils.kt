/*
 * trimIndent drops the common indent and the blank first and last lines, then newlines become
 * spaces, so the lines "  a" and "  b" give "a b".
 */
package app.rx

fun String.flattenNewlines(): String {
    return trimIndent().replace("\n", " ")
}
