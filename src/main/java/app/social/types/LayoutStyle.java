/*
 * Six layout style constants with no data or behaviour of their own.
 */
package app.social.types;

public enum LayoutStyle {
    DEFAULT,
    NORMAL,
    WIDE,
    WIDE_XL,
    TITLE,
    CENTERED
}
