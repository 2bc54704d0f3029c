/*
 * Stores live stream messages of the three StreamType kinds in SessionLiveStreamMessages, whose
 * schema is CREATE_TABLE. Messages written on the device through addStreamMessage start
 * unsynchronised; getUnsyncedMessages hands them to a sender, and markSynchronised flags them
 * afterwards. Messages from the server arrive through saveMessage, which replaces any row with the
 * same uuid. Loaders list top-level messages newest first, and the replies to one message, linked
 * by orig_uuid, oldest first.
 */
package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeService;

import app.util.SqlCursorLoader;
import app.util.DateUtil;
import app.util.LogUtil;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LiveStreamMessage extends LiveBaseModel {

	public enum ModerationStatus {
		ALLOWED, UNMODERATED, REJECTED, MODERATOR
	}
	
	public enum StreamType {
		MESSAGE("m"), TWEET("t"), PHOTO("p");
		
		/**
		 * One-letter code stored in the stream_type column.
		 */
		public final String shortName;
		
		StreamType(String shortName) {
			this.shortName = shortName;
		}
		
		public static StreamType fromShortName(String shortName) {
			for (StreamType st : values()) {
				if (st.shortName.equals(shortName)) {
					return st;
				}
			}
			// An unknown or null code falls back to MESSAGE.
			return MESSAGE;
		}
	}

	/**
	 * uuid is UNIQUE, which saveMessage relies on for replacement. A row inserted without status
	 * gets 'unmoderated', and one without a timestamp gets the current time.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE SessionLiveStreamMessages ( _id"
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, attendee_serial INTEGER, stream_id TEXT, "
			+ "pid TEXT, message TEXT, timestamp"
			+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
			+ "synchronised INTEGER DEFAULT(0), stream_type TEXT, uuid"
			+ " TEXT UNIQUE, orig_uuid TEXT, status TEXT DEFAULT('"
			+ ModerationStatus.UNMODERATED.name().toLowerCase() + "'),visible INTEGER DEFAULT(1),anonymous INTEGER DEFAULT(0)" + ");";

	public static void saveMessage(String uuid, int attendeeSerial, String streamId, String message, StreamType streamType, String timestamp,
			ModerationStatus status, int visible, String origUuid, boolean anonymous) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		cv.put("attendee_serial", attendeeSerial);
		cv.put("stream_id", streamId);
		cv.put("stream_type", streamType.shortName);
		cv.put("status", status.name().toLowerCase());
		cv.put("message", message);
	    // The server timestamp is normalised through DateUtil into the stored form that the
	    // timestamp ordering uses.
	    cv.put("timestamp", DateUtil.formatUtc(DateUtil.parseIso8601(timestamp)));
		// Rows that come from the server are marked synchronised, so getUnsyncedMessages never
		// returns them.
		cv.put("synchronised", 1);
		cv.put("pid", getPid());
		cv.put("visible", visible);
		cv.put("orig_uuid", origUuid);
		cv.put("anonymous", anonymous ? 1 : 0);
        // CONFLICT_REPLACE on the unique uuid deletes the matching row and inserts a new one, so
        // the message gets a new _id.
        getDatabase3().insertWithOnConflict("SessionLiveStreamMessages", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void addStreamMessage(String streamId, String message, StreamType type, String origUuid, boolean anonymous) {
		ContentValues cv = new ContentValues();
		cv.put("attendee_serial", AttendeeService.getInstance().getAttendeeId());
		cv.put("stream_id", streamId);
		cv.put("stream_type", type.shortName);
		cv.put("message", message);
		// Local messages start unsynchronised; their timestamp and status come from the table
		// defaults.
		cv.put("synchronised", 0);
		cv.put("pid", getPid());
		// getUnsyncedMessages returns this uuid with the message, and a later saveMessage with the
		// same uuid replaces the row.
		cv.put("uuid", UUID.randomUUID().toString());
		cv.put("orig_uuid", origUuid);
		cv.put("anonymous", anonymous ? 1 : 0);
        long id = getDatabase3().insert("SessionLiveStreamMessages", null, cv);
		LogUtil.logDebug("SessionLiveStreamMessages", "Added " + id);
	}

	private static String getPid() {
		String eventId = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPid();
		return TextUtils.isEmpty(eventId) ? "" : eventId;
	}
	
	/**
	 * Selects top-level messages only, i.e. those whose originating uuid is
	 * null, that are visible or were written by the current attendee.
	 */
	private static String getSelection() {
		// The text 'null' in orig_uuid also counts as having no origin.
		return "stream_id=? AND (visible=? OR attendee_serial=?) AND ("
				+ "orig_uuid IS NULL OR orig_uuid = 'null') ";
	}
	
	private static String[] getVisibleArgs(String streamId) {
		// Stream "s1" and attendee 42 give {"s1", "1", "42"}, so hidden messages still appear to
		// their author.
		return new String[] {streamId, "1", Long.toString(AttendeeService.getInstance().getAttendeeId())};
	}

	public static SqlCursorLoader getMessagesLoader(Context c, String streamId) {
		String[] columns = new String[] { "_id", "attendee_serial", "message",
				"stream_type", "timestamp", "synchronised",
				"status", "uuid", "orig_uuid", "anonymous" };
		String selection = getSelection();
		String[] args = getVisibleArgs(streamId);
		String order = "timestamp DESC";
		return new SqlCursorLoader(c, getDatabase3(), "SessionLiveStreamMessages", columns, selection, args, order);
	}
	
	public static SqlCursorLoader getMessagesByOriginLoader(Context c, String streamId, String uuid) {
		String[] columns = new String[] { "_id", "attendee_serial", "message",
				"stream_type", "timestamp", "synchronised",
				"status", "uuid", "orig_uuid", "anonymous" };
		// Replies to one message are listed only when visible, unlike the top-level list, which
		// also shows the author's hidden messages.
		String selection = "stream_id=? AND (visible=?) AND orig_uuid=?";
		String[] args = new String[] {streamId, "1", uuid};
		String order = "timestamp ASC";
		return new SqlCursorLoader(c, getDatabase3(), "SessionLiveStreamMessages", columns, selection, args, order);
	}

	/**
	 * The sessionId argument is matched against stream_id.
	 */
	public static Cursor getUnsyncedMessages(String sessionId) {
        return getDatabase3().query("SessionLiveStreamMessages",
                                    new String[]{"_id", "uuid",
                                                 "stream_type", "message",
                                                 "timestamp", "orig_uuid",
                                                 "anonymous"},
                                    "pid = ? AND stream_id = ? AND synchronised"
                                            + "=0", new String[]{getPid(), sessionId}, null, null, null);
	}

	public static void markSynchronised(List<Integer> ids) {
		ContentValues cv = new ContentValues();
		cv.put("synchronised", 1);
        // Uses the same IN-list form as LivePoll.markAnswersSent and is limited to this event's
        // pid.
        getDatabase3().update("SessionLiveStreamMessages", cv, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getPid()});
	}

}
