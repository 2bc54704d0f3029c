package app.items;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import favorite.ui.ResultCallback;

import org.json.JSONObject;

/**
 * A section of a details screen: it loads its rows through a cursor loader and shows them in its
 * own view.
 */
public interface DetailsItem extends LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Whether a section shows: attached and visible, attached and hidden, or not attached at all.
     */
    enum Status {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

    View getView(ViewGroup parent);

    boolean isHeader();

    boolean isClickable();

    boolean isExpandable();

    String getKey();

    String getTitle();

    long getItemId();

    Status getStatus();

    JSONObject toJson();

    void setResultCallback(ResultCallback callback);

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * Loads the section's content again; a section without a loader has nothing to do.
     */
    default void refresh() {
    }
}
