package app.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.lang.ref.WeakReference;

import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import app.social.types.ObjectType;
import app.social.types.SearchScope;
import app.util.LogUtil;
import favorite.ui.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sections of a details screen. A section is made from one row of the object's display
 * styles (DetailsDisplay.queryStyles: sort order, header title, style, data extension key, options,
 * access restriction, serial, editable); it builds its view once and may load its content through
 * a loader of the hosting fragment.
 */
public abstract class BaseCardSection implements DetailsItem {

    protected final FragmentRefProvider host;
    /** The object whose details show; item and model are the same object. */
    protected final DataObject item;
    protected final DataObject model;
    /** The row's "options" JSON, or null. */
    protected JSONObject config;
    protected final String title;
    protected final String style;
    protected final String key;
    protected final long serial;
    protected final boolean editable;
    protected final WeakReference<FragmentActivity> contextRef;
    protected final Context appContext = Controller.getAppContext();
    protected ResultCallback callback;
    protected View rootView;

    public BaseCardSection(Cursor sectionInfo, FragmentRefProvider host, DataObject dataObject) {
        this.host = host;
        this.item = dataObject;
        this.model = dataObject;
        this.title = sectionInfo.getString(1);
        this.style = sectionInfo.getString(2);
        this.key = sectionInfo.getString(3);
        String options = sectionInfo.getString(4);
        if (!TextUtils.isEmpty(options)) {
            try {
                this.config = new JSONObject(options);
            } catch (JSONException e) {
                LogUtil.logDebug("BaseCardSection", "Bad options of section " + style + ": " + e.getMessage());
            }
        }
        this.serial = sectionInfo.getLong(6);
        this.editable = sectionInfo.getInt(7) == 1;
        this.contextRef = new WeakReference<>(host.getActivity());
    }

    /**
     * Builds the section's view; by default the content that inflateView makes.
     */
    protected View createView(ViewGroup parent) {
        return inflateView(parent);
    }

    protected View inflateView(ViewGroup parent) {
        return null;
    }

    @Override
    public View getView(ViewGroup parent) {
        if (rootView == null) {
            rootView = createView(parent);
        }
        return rootView;
    }

    public FragmentActivity getActivity() {
        return host.getActivity();
    }

    public Context getContext() {
        Context context = contextRef.get();
        return context != null ? context : appContext;
    }

    public DataObject getDataObject() {
        return item;
    }

    protected Event getEvent() {
        return item instanceof Event ? (Event) item : new Event(item.getVersion());
    }

    /**
     * Whether the object is of the kind the scope names (an index is an event type).
     */
    protected boolean hasScope(SearchScope scope) {
        return item.isType(ObjectType.valueOf(scope.name()).getTableName());
    }

    /** Whether the section stays pinned above the others. */
    public boolean isSticky() {
        return false;
    }

    /** Whether the section is drawn as a card with a border. */
    protected boolean showsBorder() {
        return true;
    }

    /** Whether the section shows while its list is empty. */
    protected boolean allowsEmptyList() {
        return false;
    }

    /** Starts loading the section's content through the hosting fragment's loaders. */
    protected void initLoader() {
        Fragment fragment = host.getFragmentRef() != null ? host.getFragmentRef().get() : null;
        if (fragment != null) {
            LoaderManager.getInstance(fragment).initLoader((int) serial, null, this);
        }
    }

    /** Tells the screen that the section's content is ready or has changed. */
    protected void notifyReady() {
        if (callback != null) {
            callback.onResult(this);
        }
    }

    /** Sets the section's listeners again after its views were rebuilt. */
    protected void rebindListeners() {
    }

    /** Reloads the content; the view is told once the new content is in. */
    public void onRefresh() {
        Fragment fragment = host.getFragmentRef() != null ? host.getFragmentRef().get() : null;
        if (fragment != null && LoaderManager.getInstance(fragment).getLoader((int) serial) != null) {
            LoaderManager.getInstance(fragment).restartLoader((int) serial, null, this);
        } else {
            notifyReady();
        }
    }

    @Override
    public void refresh() {
        onRefresh();
    }

    @Override
    public boolean isHeader() {
        return !TextUtils.isEmpty(title);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public long getItemId() {
        return serial;
    }

    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    @Override
    public JSONObject toJson() {
        return config;
    }

    @Override
    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        rootView = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
