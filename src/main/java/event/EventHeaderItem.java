package event;

/**
 * The header entry of a group in the multi-event list.
 */
public class EventHeaderItem implements EventItem {

    private final String title;

    public EventHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
