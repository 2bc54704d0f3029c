package presentation;

import event.EventConverter;

/**
 * Presents the events of the multi-event list as list entries.
 */
public interface ListPresenter extends EventConverter {
}
