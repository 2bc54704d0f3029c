/*
 * Presenter base for event list screens: it streams event records off the main thread, converts
 * them into list items and feeds them to an attached EventListView in batches. loadEvents and
 * loadTransformedEvents share one pipeline. It resets the view, posts the loading state, then
 * delivers an empty first batch followed by batches of up to ten items, and routes completion to
 * showEmptyState. replaceLoad lets only one load run at a time, while every subscription, click
 * lookups included, lives in one CompositeDisposable that onDestroy releases. Clicking an item
 * looks up the event by id and opens a details dialog on the view's activity.
 */
package com.pritelor.multievent.view.list;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import app.multievent.MultiEventComponent;

import app.event.data.EventDto;

import app.event.EventGroup;

import callback.ItemsCallback;

import event.EventClickListener;
import event.EventConverter;
import event.EventItem;
import event.EventViewModel;

import eventlist.EventListView;

import common.EventDetailsPresenter;

import app.presenter.BasePresenter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public abstract class EventListPresenter extends BasePresenter<EventListView>
        implements EventClickListener {
    protected final MultiEventComponent component;
    protected final EventConverter converter;
    /**
     * Holds every subscription the presenter starts. Once onDestroy disposes it, RxJava disposes
     * anything added later at once, so the presenter cannot be reused.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final String listType;
    /**
     * The current list load, tracked on its own so replaceLoad can cancel it without touching
     * click lookups or other subscriptions in the composite.
     */
    private Disposable loadDisposable;

    protected EventListPresenter(MultiEventComponent component, String listType) {
        this.component = component;
        this.listType = listType;
        this.converter = component.getListPresenter();
    }

    /**
     * Turns one group into a stream: the converted group header when the group has a key, then
     * each of its events converted in order. A null key yields only the event items, so ungrouped
     * records appear with no header.
     */
    private Publisher<EventItem> fetchEvents(GroupedFlowable<EventGroup, EventDto> event) throws Exception {
        Flowable<EventItem> events = event.map(converter::convert);
        EventGroup group = event.getKey();
        if (group != null) {
            return Flowable.just(converter.convertGroup(group)).concatWith(events);
        }
        return events;
    }

    /**
     * Opens the details dialog only when a view is attached and its activity is a
     * FragmentActivity; otherwise the looked-up event is dropped.
     */
    private void showDialog(EventDto event) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        Activity activity = view.getActivity();
        if (activity instanceof FragmentActivity) {
            EventDetailsPresenter presenter = new EventDetailsPresenter((FragmentActivity) activity);
            presenter.show(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the composite cancels any running load and any pending click lookup.
        disposables.dispose();
    }

    @Override
    public void onEventClick(EventViewModel item) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        // The lookup runs on the io scheduler and the dialog opens on the main thread. A failure
        // goes to onLoadError, which also reports it and asks for the empty state.
        disposables.add(component.getViewModelFactory().findEvent(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDialog,
                        this::onLoadError));
    }

    public int getSpanCount() {
        // Two columns only for a type other than "list" in landscape. "list" in any orientation,
        // or any type in portrait, gives 1.
        return !"list".equals(listType) && AndroidUtils.isLandscape() ? 2 : 1;
    }

    public String getListType() {
        return listType;
    }

    protected void loadEvents(Flowable<EventDto> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        // The view is reset before subscribing: observer first so it sees the reset, then an empty
        // list, then the loading state.
        view.setListObserver(getListObserver());
        view.setEvents(new ArrayList<>());
        view.showLoading();
        // startWith makes the first emission an empty list, which onEventsLoaded treats as a
        // replace; later batches are appended. For example 23 events arrive as an empty list, then
        // 10, 10 and 3 items. On completion showEmptyState runs, which the views only act on when
        // no items were added.
        replaceLoad(events.map(converter::convert)
                .buffer(10)
                .startWith(new ArrayList<EventItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded,
                        this::onLoadError,
                        this::showEmptyState));
    }

    protected void loadTransformedEvents(Flowable<GroupedFlowable<EventGroup, EventDto>> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.setListObserver(getListObserver());
        view.setEvents(new ArrayList<>());
        view.showLoading();
        // concatMap subscribes to one group at a time, so each header is followed by all its
        // events before the next group starts. The batches of ten may cross group boundaries.
        replaceLoad(events.concatMap(this::fetchEvents)
                .buffer(10)
                .startWith(new ArrayList<EventItem>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventsLoaded,
                        this::onLoadError,
                        this::showEmptyState));
    }

    /**
     * The previous load is disposed, so only the latest list reaches the view.
     */
    private void replaceLoad(Disposable load) {
        // On the first load there is nothing to cancel. After that, CompositeDisposable.remove
        // disposes the old load as it removes it.
        if (loadDisposable != null) {
            disposables.remove(loadDisposable);
        }
        loadDisposable = load;
        disposables.add(load);
    }

    public void showEmptyState() {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.showEmptyState();
    }

    public void onEventsLoaded(List<EventItem> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        // An empty batch, which the load pipelines always send first, replaces the list; any other
        // batch is appended after what the view already holds.
        if (events.isEmpty()) {
            view.setEvents(events);
        } else {
            view.addEvents(events);
        }
    }

    /**
     * The error is reported only when a view is attached, but the log and the empty state request
     * run either way; showEmptyState itself returns early without a view.
     */
    public void onLoadError(Throwable throwable) {
        EventListView view = getView();
        if (view != null) {
            view.showError(throwable);
        }
        LogUtil.logDebug("MEGEventListPresenter", throwable.getMessage());
        showEmptyState();
    }

    /**
     * No observer by default; subclasses may override this to receive batch notifications. The
     * list fragment hides its fast scroller while this is null.
     */
    public ItemsCallback<List<EventItem>> getListObserver() {
        return null;
    }
}
