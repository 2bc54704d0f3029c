package app.events;

/**
 * Posted on the bus when the user asks to load the event data again (the refresh button of the progress overlay).
 */
public class ProgressEvent {
}
