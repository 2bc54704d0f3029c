/*
 * Placeholder details item with no view, no loader, an empty key and title, and the fixed id -1.
 * Its status is always NOT_ATTACHED. Every lifecycle and loader callback does nothing, and the
 * result callback is dropped, so it never reports back.
 */
package app.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import app.items.DetailsItem;

import favorite.ui.ResultCallback;

import org.json.JSONObject;

/**
 * <p>Represents a null section that cannot be attached to the view</p>
 *
 */
public class NullSection implements DetailsItem {

    public NullSection() {
        //nothing
    }

    @Override
    public View getView(ViewGroup parent) {
        // No view is built; NOT_ATTACHED from getStatus marks that there is nothing to show.
        return null;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onResume() {
        //do nothing
    }

    @Override
    public void onDestroy() {
        //do nothing
    }

    @Override
    public void onPause() {
        //do nothing
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public Status getStatus() {
        // Constant, because there is no data or view whose state could change.
        return Status.NOT_ATTACHED;
    }

    @Override
    public long getItemId() {
        // Shared by every instance; distinct from the -2 used by HeaderSection.
        return -1L;
    }

    /**
     * The callback is dropped, so a parent header never hears from this item.
     */
    @Override
    public void setResultCallback(ResultCallback cb) {
        //do nothing
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A null loader means nothing is ever loaded for this item.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //nothing to do here
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //nothing to do here
    }

    @Override
    public boolean isHeader() {
        return false;
    }

}
