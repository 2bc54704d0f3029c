package app.messages;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import app.data2.LiveStreamMessage;

/**
 * One message of a session's live stream, read from a row of SessionLiveStreamMessages (the
 * columns of LiveStreamMessage's loaders); kept in saved state while its replies are open.
 */
public class ChatMessage implements Serializable {

    private final long attendeeSerial;
    private final String message;
    private final String timestamp;
    private final String status;
    private final String uuid;
    private final boolean anonymous;

    public ChatMessage(Cursor cursor) {
        attendeeSerial = cursor.getLong(cursor.getColumnIndexOrThrow("attendee_serial"));
        message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        anonymous = cursor.getInt(cursor.getColumnIndexOrThrow("anonymous")) == 1;
    }

    /** The serial of the attendee who wrote the message. */
    public long getId() {
        return attendeeSerial;
    }

    /** The message's uuid: the orig_uuid of its replies. */
    public String getOrigin() {
        return uuid;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public boolean hasTimestamp() {
        return !TextUtils.isEmpty(timestamp);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** The stored status is the lower-case name; a missing or unknown one counts as unmoderated. */
    public LiveStreamMessage.ModerationStatus getModerationStatus() {
        if (!TextUtils.isEmpty(status)) {
            try {
                return LiveStreamMessage.ModerationStatus.valueOf(status.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // unknown status
            }
        }
        return LiveStreamMessage.ModerationStatus.UNMODERATED;
    }
}
