package com.pritelor.multievent.view.list;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import app.multievent.MultiEventComponent;

import data.EventDto;

import app.event.EventGroup;

import callback.ItemsCallback;

import event.EventClickListener;
import event.EventConverter;
import event.EventItem;
import event.EventViewModel;

import eventlist.EventListView;

import common.EventDetailsPresenter;

import mvp.BasePresenter;

/**
 * Base for event lists. Every subscription goes into disposables, which onDestroy clears.
 */
public abstract class EventListPresenter extends BasePresenter<EventListView>
        implements EventClickListener {
    protected final MultiEventComponent component;
    protected final EventConverter converter;
    protected final pt.a_2 disposables = new pt.a_2();
    protected final String listType;

    protected EventListPresenter(MultiEventComponent component, String listType) {
        this.component = component;
        this.listType = listType;
        this.converter = component.getListPresenter();
    }

    /**
     * A null group yields the converted events alone. Otherwise the converted group item is
     * combined with them.
     */
    private zw.a_2<EventItem> fetchEvents(rt.b_2<EventGroup, EventDto> event) throws Exception {
        lt.h_2<EventItem> events = event.h0(converter::convert);
        EventGroup group = event.N0();
        if (group != null) {
            return lt.h_2.f0(converter.convertGroup(group)).v(events);
        }
        return events;
    }

    /**
     * Silently skipped when no view is attached or its activity is not a FragmentActivity.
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
        disposables.e();
    }

    /**
     * Loads the full event by id, then shows its details or reports the error.
     */
    @Override
    public void onEventClick(EventViewModel item) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        disposables.b(component.getViewModelFactory().loadEvent(item.getId())
                .H0(ou.a_2.c())
                .k0(ot.a_2.a())
                .C0(this::showDialog,
                        this::onLoadError));
    }

    /**
     * Two columns only in landscape and only when the list type is not "list". Every other case
     * gets one column.
     */
    public int getSpanCount() {
        return !"list".equals(listType) && AndroidUtils.isLandscape() ? 2 : 1;
    }

    public String getListType() {
        return listType;
    }

    /**
     * The view is cleared and shows loading before subscribing. Batches are then appended, and
     * completion shows the empty state only if nothing arrived.
     */
    protected void loadEvents(lt.h_2<EventDto> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.setListObserver(getListObserver());
        view.setEvents(new ArrayList<>());
        view.showLoading();
        disposables.b(events.h0(converter::convert)
                .d(10)
                .B0(new ArrayList<>())
                .H0(ou.a_2.c())
                .k0(ot.a_2.a())
                .D0(this::onEventsLoaded,
                        this::onLoadError,
                        this::showEmptyState));
    }

    protected void loadTransformedEvents(lt.h_2<rt.b_2<EventGroup, EventDto>> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.setListObserver(getListObserver());
        view.setEvents(new ArrayList<>());
        view.showLoading();
        disposables.b(events.t(this::fetchEvents)
                .d(10)
                .B0(new ArrayList<>())
                .H0(ou.a_2.c())
                .k0(ot.a_2.a())
                .D0(this::onEventsLoaded,
                        this::onLoadError,
                        this::showEmptyState));
    }

    public void showEmptyState() {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.showEmptyState();
    }

    /**
     * An empty batch goes through setEvents so the view can settle its state. A non-empty batch is
     * appended to earlier ones.
     */
    public void onEventsLoaded(List<EventItem> events) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        if (events.isEmpty()) {
            view.setEvents(events);
        } else {
            view.addEvents(events);
        }
    }

    /**
     * Logs even when no view is attached, while showEmptyState then does nothing.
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
     * Null by default, which leaves the fragment's fast scroller hidden.
     */
    public ItemsCallback<List<EventItem>> getListObserver() {
        return null;
    }
}
