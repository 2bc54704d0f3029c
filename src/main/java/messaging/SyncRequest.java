package messaging;

/**
 * Posted on the event bus when wall messages were changed here and wait to be synced, so that
 * the wall reloads them.
 */
public class SyncRequest {
}
