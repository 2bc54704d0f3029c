/*
 * Abstract base for fragments that show one list, found by the platform list id, with a progress
 * view that can replace it while loading. onViewCreated caches both views so toggleLoading can
 * swap them, onActivityCreated styles the list, and onDestroyView detaches its adapter.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ViewUtil;

public abstract class BaseListFragment extends BaseNavigationFragment {

    /**
     * Returns the assigned list
     */
    public ListView getListView() {
        // Looks the list up again on each call; getView() is null before the view is created and
        // after it is gone, and this line then throws instead of returning null.
        return (ListView) getView().findViewById(android.R.id.list);
    }

    /**
     * Update the list adapter
     */
    protected void setListAdapter(ListAdapter pAdapter) {
        getListView().setAdapter(pAdapter);
    }

    /**
     * Content view, progress view or none
     */
    private View contentView, progressView;

    /**
     * Shows the content when TRUE, otherwise the progress view
     */
    public void toggleLoading(boolean pVisible) {
        // Visible?
        if (this.progressView != null && this.contentView != null) {
            // Does nothing until onViewCreated has found both views; false shows only the progress
            // view, true shows only the list.
            if (!pVisible) {
                this.contentView.setVisibility(View.GONE);
                this.progressView.setVisibility(View.VISIBLE);
            } else {
                this.progressView.setVisibility(View.GONE);
                this.contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);
        // Style listview
        if (getListView() != null) {
            ViewUtil.styleListView(getActivity(), getListView(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
            Bundle pSavedInstanceState) {
        // Return the view we need
        return pInflater.inflate(LayoutIds.fragmentList, pContainer, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear the listview adapter
        if (getListView() != null) {
            // Detaching the adapter stops the list from holding on to it after the view is torn
            // down.
            this.setListAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);

        // contentView is the same list that getListView returns, so toggleLoading hides and shows
        // the list itself.
        this.progressView = itemView.findViewById(ResourceIds.progress);
        this.contentView = itemView.findViewById(android.R.id.list);
    }
}
