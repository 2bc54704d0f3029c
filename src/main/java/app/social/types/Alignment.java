package app.social.types;

/**
 * Align item to left or right
 *
 */
public enum Alignment {
    left,
    right
}
