package app.data;

/**
 * Column names that list searches filter on.
 */
public final class SearchColumns {

    /** The details display type of a row, which searches match against allowed types. */
    public static final String SEARCH_COLUMN = "details_display_type";

    private SearchColumns() {
    }
}
