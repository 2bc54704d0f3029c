package api;

/**
 * Receives the outcome of an API call: whether it succeeded, the response text (null when there
 * is none) and whether the text was already filtered for the caller.
 */
public interface ResponseHandler {
    void handle(boolean success, String response, boolean filtered);
}
