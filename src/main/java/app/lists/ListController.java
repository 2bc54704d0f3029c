package app.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

import app.navigation.LazyItem;

/**
 * What an ad list screen shows: the list's adapter, its empty view, its header and bottom bar; it
 * follows the screen's lifecycle.
 */
public interface ListController extends LazyItem {

    BaseAdapter getAdapter();

    View getEmptyView();

    void addHeader(ViewGroup group);

    void setBottomBar(BottomBarView bar);

    /**
     * Starts loading the list's content.
     */
    default void load() {
    }

    /** Whether the list can load more rows at its end (paging). */
    default boolean canLoadMore() {
        return false;
    }
}
