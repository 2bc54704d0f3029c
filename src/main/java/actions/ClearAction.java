package actions;

/**
 * Posted on the event bus when the model's caches were cleared after the event database was set
 * up.
 */
public class ClearAction {
}
