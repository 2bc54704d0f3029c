package event;

import app.event.EventGroup;
import app.event.data.EventDto;

/**
 * Turns the events of the multi-event list, and the groups they are sorted into, into list entries.
 */
public interface EventConverter {

    EventItem convert(EventDto event);

    EventItem convertGroup(EventGroup group);
}
