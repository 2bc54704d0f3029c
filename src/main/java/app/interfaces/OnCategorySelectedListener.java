package app.interfaces;

/**
 * Told when a category row is chosen: the category's id, and whether all its leaves were asked for.
 */
public interface OnCategorySelectedListener {

    void onCategorySelected(long id, boolean allLeaves);
}
