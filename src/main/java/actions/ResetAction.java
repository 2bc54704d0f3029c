package actions;

/**
 * Posted on the event bus when the user's data (profile, roles) or the model has been reset, so
 * views that show them reload.
 */
public class ResetAction {
}
