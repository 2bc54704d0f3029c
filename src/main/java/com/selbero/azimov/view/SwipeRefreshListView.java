/*
 * Pull-to-refresh wrapper around a ListView, inflated from a layout together with an empty-view
 * container and a progress bar. The list shows the empty container when its adapter has no items,
 * and callers place their own content in that container through setEmptyView. The progress bar
 * stays visible until setAdapter hides it. canChildScrollUp tells the refresh layout whether a
 * pull belongs to the list or should start a refresh. setDisabled makes it always report a
 * scrollable list, so pulling never refreshes.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.res.LayoutIds;
import app.res.ResourceIds;

public class SwipeRefreshListView extends SwipeRefreshLayout {

    private ListView listView;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;

    /**
     * True to disable the child scroll detection
     */
    private boolean disabled = false;

    /**
     * Create a new view
     */
    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    private void initViews() {
        // The container is inflated with no parent and added below as the content child that the
        // refresh gesture tracks.
        RelativeLayout container = (RelativeLayout) View.inflate(getContext(), LayoutIds.swipeRefreshList, null);
        listView = (ListView) container.findViewById(ResourceIds.listView);
        emptyContainer = (FrameLayout) container.findViewById(ResourceIds.emptyContainer);
        progressBar = (ProgressBar) container.findViewById(ResourceIds.progressBar);

        // set the empty view
        getListView().setEmptyView(emptyContainer);

        // add the view
        this.addView(container);

    }

    private void init() {
        initViews();

        // These four colors are cycled by the refresh spinner.
        setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public boolean canChildScrollUp() {
        // Reporting true makes the refresh layout treat the pull as list scrolling, so no refresh
        // starts. Example: with first visible position 0, first child top 0 and padding 0, the
        // method returns false and a pull starts a refresh. An empty list also returns false.
        if (disabled) {
            return true;
        }
        // the list can scroll up when it is not at its very top
        return listView.getChildCount() > 0
                && (listView.getFirstVisiblePosition() > 0 ||
                listView.getChildAt(0).getTop()
                        < listView.getPaddingTop());
    }

    public Adapter getAdapter() {
        return listView.getAdapter();
    }

    public int getCount() {
        return listView.getCount();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(final ListAdapter adapter) {
        try {
            // The progress bar is hidden before the adapter is set, so it stays hidden even when
            // setAdapter throws an IllegalStateException, which is swallowed.
            hideProgressBar();
            listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            // ignore if an error occurred
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEmptyView(View view) {
        // Views are added to the empty container rather than replacing its contents, so repeated
        // calls stack views.
        emptyContainer.addView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
}
