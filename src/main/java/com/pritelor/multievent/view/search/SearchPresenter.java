/*
 * Turns submitted query strings into search results for an EventListView. The presenter is its own
 * FlowableOnSubscribe: subscribing the query stream stores an emitter, and submitQuery pushes each
 * query into it as a one-item Flowable. Queries are debounced by 200 ms, and switchMap runs the
 * search for the latest one, cancelling any search still running. The results are converted and
 * delivered as one list. attachView restarts this pipeline, and onDestroy tears it down and drops
 * the emitter.
 */
package com.pritelor.multievent.view.search;

import com.pritelor.multievent.view.list.EventListPresenter;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

import app.multievent.MultiEventComponent;
import app.multievent.MultiEventStrings;

import app.event.SearchEventApi;

import event.EventItem;

import eventlist.EventListView;

import app.res.DrawableResIds;

public class SearchPresenter extends EventListPresenter implements
        FlowableOnSubscribe<Flowable<String>> {
    /**
     * Taken from the component's router; it turns the query stream into event records.
     */
    private final SearchEventApi searchService;
    private FlowableEmitter<Flowable<String>> queryEmitter;
    /**
     * Kept apart from the base class composite so attachView can clear just the query pipeline
     * without cancelling list loads or click lookups.
     */
    private CompositeDisposable searchDisposables = new CompositeDisposable();

    SearchPresenter(MultiEventComponent component) {
        // The catalog type is the list type, so it picks the adapter type and, through
        // getSpanCount, the column count.
        super(component, component.getConfig().getCatalogType());
        searchService = component.getRouter();
    }

    /**
     * Collects the whole result before emitting, so the view gets one list per query instead of
     * batches; no matches give an empty list.
     */
    private Publisher<List<EventItem>> search(Flowable<String> event) throws Exception {
        return event.compose(searchService::search)
                .map(converter::convert)
                .toList().toFlowable();
    }

    private void onSearchResults(List<EventItem> results) {
        EventListView view = getView();
        if (view == null) {
            return;
        }
        view.setEvents(results);
        view.showEmptyState();
    }

    private void subscribeToQueries() {
        // LATEST keeps only the newest query when queries arrive faster than they are taken.
        // Because of subscribeOn, the emitter is stored on the io scheduler shortly after this
        // call, and submitQuery drops queries until then. An error goes to onLoadError and ends
        // the pipeline until the next attachView subscribes again.
        searchDisposables.add(Flowable.create(this, BackpressureStrategy.LATEST)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .switchMap(this::search)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchResults,
                        this::onLoadError,
                        this::showEmptyState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchDisposables.dispose();
        // Clearing the emitter makes any later submitQuery do nothing.
        queryEmitter = null;
    }

    @Override
    public void subscribe(FlowableEmitter<Flowable<String>> emitter) throws Exception {
        // Each new subscription replaces the emitter, so only the pipeline from the latest
        // attachView receives queries.
        this.queryEmitter = emitter;
    }

    @Override
    public void attachView(EventListView view) {
        super.attachView(view);
        // clear disposes the previous pipeline but, unlike dispose, leaves the composite usable
        // for the new one.
        searchDisposables.clear();
        subscribeToQueries();
    }

    public void bindEmptyView(EmptyView emptyView) {
        MultiEventStrings sx = component.getStrings();
        EmptyView.Builder
                .forView(emptyView)
                .setImageRes(DrawableResIds.empty_search)
                .setTitle(sx.getTitleText())
                .setMessage(sx.getSubtitleText())
                .build();
    }

    public void submitQuery(String query) {
        // Nothing is emitted before the pipeline has stored its emitter or after onDestroy.
        if (queryEmitter != null) {
            queryEmitter.onNext(Flowable.just(query));
        }
    }
}
