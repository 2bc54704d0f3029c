/*
 * Stand-in for Urban Airship's inbox: the messages it holds, newest first (none arrive, as no message
 * server can be reached here, so a fetch finishes at once without new messages and says it did not
 * succeed).
 */
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.List;

public class Inbox {

    /** Told when a fetch has finished. */
    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final List<Message> messages = new ArrayList<>();

    /** The number of messages not read yet. */
    public synchronized int getUnreadCount() {
        int unread = 0;
        for (Message message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /** The messages held, newest first. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }
}
