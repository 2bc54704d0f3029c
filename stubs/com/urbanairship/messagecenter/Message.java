/*
 * Stand-in for Urban Airship's Message Center message: one message of the inbox, with its id,
 * title, sent date, extras and read state.
 */
package com.urbanairship.messagecenter;

import java.util.Date;
import java.util.Map;

public class Message {

    private final String messageId;
    private final String title;
    private final Date sentDate;
    private final Map<String, String> extras;
    private volatile boolean read;

    Message(String messageId, String title, Date sentDate, Map<String, String> extras, boolean read) {
        this.messageId = messageId;
        this.title = title;
        this.sentDate = sentDate;
        this.extras = extras;
        this.read = read;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Map<String, String> getExtrasMap() {
        return extras;
    }

    public boolean isRead() {
        return read;
    }

    public void markRead() {
        read = true;
    }
}
