package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ViewUtil;

/**
 * List screen that loads cursors: a list and a progress view; subclasses fill the list in initList.
 */
public abstract class BaseListFragment2 extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private View progressView;

    /**
     * Returns the list, while the view exists.
     */
    public ListView getListView() {
        View view = getView();
        return view != null ? (ListView) view.findViewById(android.R.id.list) : null;
    }

    /**
     * Sets the list's adapter.
     */
    protected void setListContent(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * Scrolls the list to the given position.
     */
    protected void scrollToPosition(int position) {
        ListView listView = getListView();
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    /**
     * Called once the view and the activity exist, to fill the list.
     */
    protected abstract void initList();

    /**
     * Shows the list when true, otherwise the progress view.
     */
    public void setLoading(boolean isLoading) {
        ListView listView = getListView();
        if (progressView != null && listView != null) {
            progressView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            listView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True to be on the event bus while started.
     */
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesEventBus()) {
            enableEventBus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentList, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(ResourceIds.progress);
    }

    /**
     * Styles the list before it is filled.
     */
    protected void setupListView() {
        ListView listView = getListView();
        if (listView != null) {
            ViewUtil.styleListView(getActivity(), listView, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
        initList();
    }

    @Override
    public void onDestroyView() {
        progressView = null;
        super.onDestroyView();
    }
}
