package com.pritelor.multievent.view.search;

import com.pritelor.multievent.view.list.EventListPresenter;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.h_2;
import lt.i_2;
import lt.j_2;

import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;

import app.event.SearchEventApi;

import event.EventItem;

import eventlist.EventListView;

import app.res.DrawableResIds;

/**
 * Acts as its own query source: the emitter it receives is stored and fed by submitQuery.
 */
public class SearchPresenter extends EventListPresenter implements
        j_2<h_2<String>> {
    private final SearchEventApi searchService;
    private i_2<h_2<String>> queryEmitter;
    /**
     * Kept apart from the base disposables and disposed in onDestroy.
     */
    private pt.a_2 searchDisposables = new pt.a_2();

    SearchPresenter(MultiEventComponent component) {
        super(component, component.getConfig().getListType());
        searchService = component.getRepository();
    }

    /**
     * Runs the query through searchService and converts the results with the shared converter.
     */
    private zw.a_2<List<EventItem>> search(h_2<String> event) throws Exception {
        return event.p(searchService)
                .h0(converter::convert)
                .K0().w();
    }

    private void onSearchResults(List<EventItem> results) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.setEvents(results);
        // setEvents has already replaced the items, so this shows the empty view only when the
        // results were empty.
        view.showEmptyState();
    }

    private void subscribeToQueries() {
        // Built on this presenter as source, which hands the stored emitter to c().
        searchDisposables.b(h_2.create(this, lt.a_2.LATEST)
                .x(200L, TimeUnit.MILLISECONDS)
                .O(this::search)
                .H0(ou.a_2.c())
                .k0(ot.a_2.a())
                .D0(this::onSearchResults,
                        this::onLoadError,
                        this::showEmptyState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchDisposables.dispose();
        // Cleared so queries submitted after destroy are dropped.
        queryEmitter = null;
    }

    @Override
    public void c(i_2<h_2<String>> emitter) throws Exception {
        this.queryEmitter = emitter;
    }

    @Override
    public void attachView(EventListView view) {
        super.attachView(view);
        subscribeToQueries();
    }

    public void bindEmptyView(EmptyView emptyView) {
        MultiEventStrings sx = component.getStrings();
        EmptyView.Builder
                .forView(emptyView)
                .setImageRes(DrawableResIds.empty_search)
                .setTitle(sx.getSubtitleText())
                .setMessage(sx.getTitleText())
                .build();
    }

    public void submitQuery(String query) {
        // Queries arriving before the subscription exists are dropped.
        if (queryEmitter != null) {
            queryEmitter.onNext(h_2.f0(query));
        }
    }
}
