package events;

import bus.EventBus;

import common.ResultCallback;

/**
 * A named request that waits for whoever can serve it: started, it is posted on the event bus, and
 * the one that serves it finishes it with the outcome.
 */
public class PendingRequest {
    private String name;
    private ResultCallback callback;

    public void setName(String name) {
        this.name = name;
    }

    public void start(ResultCallback callback) {
        this.callback = callback;
        EventBus.post(this);
    }

    public void finish(Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
