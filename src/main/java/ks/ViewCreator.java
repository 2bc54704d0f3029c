package ks;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the rows of an ExpandableLayout: the item at a position, and the separator between rows.
 */
public interface ViewCreator {

    View createItemView(int position, ViewGroup parent);

    View createSeparator();
}
