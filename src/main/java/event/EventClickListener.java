package event;

/**
 * Told when an event of the multi-event list is tapped.
 */
public interface EventClickListener {
    void onEventClick(EventViewModel item);
}
