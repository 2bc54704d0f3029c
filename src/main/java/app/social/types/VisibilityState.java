/*
 * Three visibility states, each carrying the integer stored for it in a database column, which
 * differs from declaration order.
 */
package app.social.types;

/**
 * Visibility state
 */
public enum VisibilityState {
    invisible(2),
    enabled(0),
    disabled(1);

    public final int dbColumnValue;

    private VisibilityState(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return this.dbColumnValue;
    }
}
