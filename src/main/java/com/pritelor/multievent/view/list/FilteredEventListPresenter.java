/*
 * Adds a refreshable, filterable source to the event list presenter. refresh runs a
 * subclass-supplied Single on the io scheduler, and whatever result comes back, the current sort
 * is reapplied through the abstract applyFilter so the subclass reloads the list. A failed result
 * is reported first. When it carries no error, a fallback exception is built from the component
 * strings.
 */
package com.pritelor.multievent.view.list;

import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.multievent.MultiEventComponent;

import app.event.data.RepositoryResult;

import app.event.EventSort;

import event.EventErrorException;

import app.multievent.MultiEventStrings;

import app.res.DrawableResIds;

public abstract class FilteredEventListPresenter extends EventListPresenter {
    /**
     * The active sort, returned by getFilter and passed back to applyFilter after every refresh.
     * It starts as new EventSort(0) and nothing here replaces it.
     */
    private EventSort filter = new EventSort(0);

    protected FilteredEventListPresenter(MultiEventComponent component, String listType) {
        super(component, listType);
    }

    /**
     * A failure does not stop the flow: after the report it falls through to applyFilter, so the
     * list is rebuilt from whatever the subclass can load.
     */
    private void onEventsResult(RepositoryResult result) throws Exception {
        if (result instanceof RepositoryResult.Failure) {
            Throwable throwable = ((RepositoryResult.Failure) result).getError();
            if (throwable == null) {
                throwable = new EventErrorException(component.getStrings().getSaveText());
            }
            onLoadError(throwable);
        }
        applyFilter(filter);
    }

    public void bindEmptyView(EmptyView emptyView) {
        MultiEventStrings sx = component.getStrings();
        EmptyView.Builder
                .forView(emptyView)
                .setImageRes(DrawableResIds.empty_events)
                .setTitle(sx.getLoadingText())
                .setMessage(sx.getHeaderText())
                .build();
    }

    public EventSort getFilter() {
        return filter;
    }

    public void refresh() {
        // Each refresh adds a new subscription to the shared composite instead of replacing the
        // previous one. Overlapping refreshes therefore each apply the filter when they finish.
        disposables.add(createSource().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onEventsResult,
                this::onLoadError));
    }

    protected abstract Single<RepositoryResult> createSource();

    public abstract void applyFilter(EventSort sort);
}
