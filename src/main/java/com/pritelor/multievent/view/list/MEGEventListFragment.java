/*
 * Hosts an event list screen built on a FilteredEventListPresenter chosen by createPresenter.
 * onCreate creates the presenter and onViewCreated wires the list views and adapter. onStart then
 * attaches this view and reapplies the current filter, which starts a load, and from there the
 * presenter drives the screen through setEvents, addEvents, showLoading, showContent,
 * showEmptyState and showError. While started, the fragment also refreshes on clock, time zone or
 * date changes and listens on the event bus for the private events flag. The loading state is
 * posted with a 200 ms delay and cancelled if content or an error arrives first.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.core.model.Product;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.util.AndroidUtils;
import app.util.ApiSupport;

import toast.Analytics;
import toast.ToastBuilder;

import java.io.IOException;
import java.util.List;

import app.multievent.MultiEventComponent;

import com.squareup.otto.Subscribe;

import app.event.PrivateEventsFlag;

import bus.EventBus;

import callback.ItemsCallback;

import eventlist.EventListAdapter;
import eventlist.EventListView;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ResourceIds;

import event.EventItem;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MEGEventListFragment extends Fragment implements EventListView, LifecycleObserver {
    private FilteredEventListPresenter presenter;
    private MultiEventComponent component;
    private Handler handler;
    private Runnable showLoadingRunnable;
    private SwipeRefreshLayout refreshLayout;
    private ItemsCallback<List<EventItem>> callback;
    private EmptyView emptyView;
    private EventListAdapter adapter;
    private VerticalRecyclerViewFastScroller scroller;
    private FrameLayout contentContainer;
    /**
     * Starts as no private events and is replaced whenever the bus delivers a new flag. It decides
     * whether the empty view may switch to state 101.
     */
    private PrivateEventsFlag privateEventsFlag = new PrivateEventsFlag(false);

    /**
     * Registered in onStart and unregistered in onStop, so date and time changes only refresh the
     * list while the fragment is started. The three action strings match the constants added to
     * the filter there.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.TIME_SET".equals(action) ||
                    "android.intent.action.TIMEZONE_CHANGED".equals(action) ||
                    "android.intent.action.DATE_CHANGED".equals(action)) {
                presenter.refresh();
            }
        }
    };

    private void refreshEvents() {
        presenter.refresh();
    }

    /**
     * The View parameter only lets this method serve as the toast action's click listener.
     */
    private static void openWifiSettings(View view) {
        ApiSupport.openWifiSettings();
    }

    /**
     * Shows the empty view in state 1 in place of the list and disables pull to refresh. It stays
     * disabled until showContent, showError or the empty state turn it back on.
     */
    private void showLoadingStateView() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Called only when the adapter is empty. It re-enables pull to refresh, then lets
     * updatePrivateEventsState swap state 0 for 101 where that applies.
     */
    private void showEmptyStateOnly() {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        updatePrivateEventsState();
    }

    private void updateFastScrollerVisibility() {
        // The fast scroller is visible only while a list observer is set.
        scroller.setVisibility(callback == null ? View.GONE : View.VISIBLE);
    }

    private void updatePrivateEventsState() {
        // Moves to state 101 only when all three hold: the current state is 0 or 101, the flag
        // reports no private events, and the empty view has a child for 101. Otherwise the current
        // state stays.
        int state = emptyView.getState();
        if ((state == 0 || state == 101) &&
                !privateEventsFlag.getHasPrivateEvents() && emptyView.getViewAt(101) != null) {
            emptyView.setState(101);
        }
    }

    @Override
    public void addEvents(List<EventItem> events) {
        // When an observer is set, it receives each appended batch after the adapter does.
        adapter.addItems(events);
        if (callback != null) {
            callback.onItemsAdded(events);
        }
        showContent();
    }

    @Override
    public void showLoading() {
        // The runnable is kept in a field so showContent, showError and onDestroy can cancel it.
        // If any of them runs within 200 ms, the loading state never appears.
        showLoadingRunnable = this::showLoadingStateView;
        handler.postDelayed(showLoadingRunnable, 200L);
    }

    public void bindEmptyView() {
        presenter.bindEmptyView(emptyView);
    }

    @Override
    public void showEmptyState() {
        // The adapter count check keeps the list visible when a non-empty load completes or an
        // error arrives after items were shown.
        if (adapter.getItemCount() == 0) {
            showEmptyStateOnly();
        }
    }

    /**
     * Hook for subclasses. By default the list shows all events.
     */
    protected FilteredEventListPresenter createPresenter(MultiEventComponent component, Bundle bundle) {
        // The "list" type makes getSpanCount return 1, so the default screen has one column in
        // every orientation.
        return new EventsPresenter(component, "list");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // presenter is assigned only in onCreate, and this can be called before it is set.
        // A started fragment has already reapplied the filter in onStart.
        if (presenter != null && !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            presenter.applyFilter(presenter.getFilter());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Observes the whole process lifecycle, not only this fragment, so onAppForegrounded fires
        // when the app returns to the foreground. The observer is removed in onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        component = Product.getInstance().getComponent(MultiEventComponent.class);
        // getArguments can be null; it is passed unchanged for subclasses to read.
        presenter = createPresenter(component, getArguments());
        // A main-looper handler, so the delayed loading runnable changes views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_event_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending loading runnable before the presenter, and with it any running load,
        // is torn down.
        handler.removeCallbacks(showLoadingRunnable);
        presenter.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Subscribe
    public void onPublicEventsStateChanged(PrivateEventsFlag event) {
        this.privateEventsFlag = event;
        updatePrivateEventsState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.register(this);
        // Attaching must come before applyFilter, because the load methods return early while
        // getView is null.
        presenter.attachView(this);
        presenter.applyFilter(presenter.getFilter());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on the activity, so each start must be matched by the unregister call in
        // onStop.
        requireActivity().registerReceiver(timeChangeReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregister(this);
        requireActivity().unregisterReceiver(timeChangeReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(ResourceIds.empty_view);
        contentContainer = view.findViewById(ResourceIds.content_container);
        refreshLayout = view.findViewById(ResourceIds.swipe_refresh);
        scroller = view.findViewById(ResourceIds.fast_scroller);
        SectionScrollIndicator indicator = view.findViewById(ResourceIds.section_indicator);
        refreshLayout.setOnRefreshListener(this::refreshEvents);
        // The presenter is also the adapter's click listener, so item taps reach onEventClick.
        adapter = new EventListAdapter(presenter.getListType(), presenter);
        RecyclerView recyclerView = view.findViewById(ResourceIds.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(),
                presenter.getSpanCount());
        if (AndroidUtils.isLandscape()) {
            // In landscape, items of view type 0 take the full row and every other item takes one
            // column. For example, with a span count of 2 a type 0 item fills both columns while
            // two other items share a row. In portrait the default lookup gives every item one
            // span of the single column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == 0 ? presenter.getSpanCount() : 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The fast scroller follows list scrolling, and its handle starts at the top.
        recyclerView.addOnScrollListener(scroller.getOnScrollListener());
        scroller.setRecyclerView(recyclerView);
        scroller.moveHandleToPosition(0.0F);
        scroller.setSectionIndicator(indicator);
        // Must come after the adapter and scroller exist, because it updates both. Starting with
        // no observer hides the fast scroller until a presenter supplies one.
        setListObserver(null);
        bindEmptyView();
    }

    @Override
    public void setEvents(List<EventItem> events) {
        // Replaces all items and always shows the list, even when it is empty, as it is for the
        // first batch of every load.
        adapter.setItems(events);
        if (callback != null) {
            callback.onItemsSet(events);
        }
        showContent();
    }

    @Override
    public void showError(Throwable throwable) {
        // Cancels a pending loading state and restores pull to refresh before the message shows.
        handler.removeCallbacks(showLoadingRunnable);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        // An IOException or no network shows an indefinite message whose action opens Wi-Fi
        // settings. Any other error shows its own message for a long duration, with a dismiss
        // action whose handler does nothing.
        if ((throwable instanceof IOException) || !ApiSupport.isNetworkAvailable()) {
            Analytics
                    .forView(emptyView)
                    .setMessage(component.getStrings().getErrorText())
                    .setDuration(ToastBuilder.ToastDuration.INDEFINITE)
                    .setAction(component.getStrings().getEmptyText(), MEGEventListFragment::openWifiSettings)
                    .show();
        } else {
            Analytics
                    .forView(emptyView)
                    .setMessage(throwable.getMessage())
                    .setDuration(ToastBuilder.ToastDuration.LONG)
                    .setAction(StringRes.dismiss, MEGEventListFragment::onDismissClick)
                    .show();
        }
        showEmptyState();
    }

    private static void onDismissClick(View view) {
    }

    @Override
    public void showContent() {
        // Cancels any pending loading state, hides the empty view and shows the list. The fast
        // scroller's visibility is then recomputed from the current observer.
        handler.removeCallbacks(showLoadingRunnable);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        updateFastScrollerVisibility();
    }

    @Override
    public void setListObserver(ItemsCallback<List<EventItem>> callback) {
        this.callback = callback;
        adapter.setItemsCallback(callback);
        updateFastScrollerVisibility();
    }
}
