package com.pritelor.multievent.view.list;

import app.event.EventSort;
import app.event.data.RepositoryResult;
import app.multievent.MultiEventComponent;

import io.reactivex.Single;

/**
 * The multi-event list of all events, in the groups of the chosen sort; a refresh fetches the events anew.
 */
public class EventsPresenter extends FilteredEventListPresenter {

    public EventsPresenter(MultiEventComponent component, String listType) {
        super(component, listType);
    }

    @Override
    protected Single<RepositoryResult> createSource() {
        return component.getViewModelFactory().refreshEventsWithRepositoryResult();
    }

    @Override
    public void applyFilter(EventSort sort) {
        loadTransformedEvents(component.getViewModelFactory().getEventGroups(sort));
    }
}
