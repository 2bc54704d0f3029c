package app.data2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Event;

import bus.EventBus;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.ModelUtil;
import app.util.SqlCursorLoader;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The DAO for Notes that are stored by users
 */
public class NoteFavoritesDao extends LiveBaseModel {
	/**
	 * Posted by saveNote after an insert or update that did not throw.
	 */
	public static class NotesChangedEvent {};

	/**
	 * Simple class to hold user notes
	 */
	public static class Note {
		public String type;
		public long serial;
		public String note;
		public Date timestamp;
		public float rating;

		/**
		 * timestamp stays null until it is read from the database.
		 */
		public Note() {
			type = "";
			serial = -1;
			note = "";
			rating = 0;
		}

		@Override
		public String toString() {
			// Only the first 15 characters of the note are shown, so a 40-character note is cut to
			// 15.
			final String NOTE_TYPE = type,
					NOTE_TIME = DateUtil.formatUtc(timestamp),
					NOTE = this.note.substring(0, Math.min(this.note.length(), 15));

			return NOTE_TYPE + " " + serial + " " + NOTE_TIME + " " + NOTE;
		}
	}

	/**
	 * @param activity The activity
	 * @param notes The notes to share
	 */
	public static void shareNotes(Activity activity, Note... notes) {
		// Without an activity there is nothing to send from, so the method returns.
		if(activity == null) {
			return;
		}

		// get the subject
		final String subject = activity.getString(StringRes.share_notes_subject) + " " + activity.getString(StringRes.share_notes_title);

		// get the string
		StringBuilder sb = new StringBuilder();
		// Each note becomes one block: the name, the display time for events only, the rating when
		// above 0, the text when not empty, then a blank line.
		for(Note n : notes) {
			// get the model
			DataObject obj = ModelUtil.createModelForTable(n.type, n.serial);

			// append the name
			sb.append(obj.name()).append("\n");

			// check for model type
			if(obj instanceof Event) {
				Event e = (Event) obj;
				sb.append(e.getDisplayTime()).append("\n");
			}

			// check the rating
			if(n.rating > 0) {
				sb.append(activity.getString(StringRes.note_rating_label)).append(" ").append(n.rating).append("\n");
			}

			// append the user note
			if(!TextUtils.isEmpty(n.note)) {
				sb.append(activity.getString(StringRes.note_text_label)).append(" ").append(n.note).append("\n");
			}

			// extra lines
			sb.append("\n");
		}

		// send the notes by e-mail
		AndroidUtils.sendEmail(activity, null, subject, sb.toString(), null, null);
	}

	/**
	 * @param noteType the type of note
	 * @return the serials associated with the note type
	 */
	public static String getSerialsWithNotes(String noteType) {
		// A note counts when it has text or a positive rating. Type is compared with IS. The
		// result is comma-separated serials, or "" when there are none.
		Cursor c = getDatabase3().query(TABLE_NAME, new String[]{ COL_SERIAL }, COL_PID + " = ? AND " + COL_ACTIVE
						+ " = 1"
						+ " AND " + COL_TYPE + " IS ? AND ( length(" + COL_NOTE + ")>0 OR ( " + COL_RATING +
						">0 AND length(" + COL_RATING + ")>0 ) )",
				new String[]{
						currentPid(),
						noteType
					},
				null, null, null);

		// the string buffer
		StringBuilder sb = new StringBuilder();

		// get the result
		while(c.moveToNext()) {
			if(sb.length() != 0) {
				sb.append(",");
			}

			sb.append(c.getString(0));
		}

		// close the cursor
		c.close();
		return sb.toString();
	}

	/**
	 * Build a venue cursor loader
	 *
	 * @param context         the context
	 * @param baseWhereClause the allowed details display types
	 * @return the cursor loader
	 */
	public static SqlCursorLoader buildVenueFavoritesQuery(Context context, String[] baseWhereClause) {
		String serials = getSerialsWithNotes("venue");
		return VenueFavorites.createVenueSearchLoader(context, serials, baseWhereClause);
	}

	/**
	 * Build an attendee cursor loader
	 *
	 * @param context         the context
	 * @param baseWhereClause the allowed details display types
	 * @return the cursor loader
	 */
	public static SqlCursorLoader buildAttendeeFavoritesQuery(Context context, String[] baseWhereClause) {
		String serials = getSerialsWithNotes("attendee");
		return Attendee.getAttendeesByDisplayTypes(context, serials, baseWhereClause);
	}


	/**
	 * @param context         the context
	 * @param baseWhereClause the allowed details display types
	 * @return the cursor loader
	 */
	public static SqlCursorLoader buildEventTypeFavoritesQuery(Context context, String[] baseWhereClause) {
		String serials = getSerialsWithNotes("event_type");
		return IndexFavoritesDao.buildFavoriteQuery(context, serials, baseWhereClause);
	}

	/**
	 * Build an Event cursor loader
	 *
	 * @param context         the context
	 * @param baseWhereClause the allowed details display types
	 * @return the cursor loader
	 */
	public static SqlCursorLoader buildEventFavoritesQuery(Context context, String[] baseWhereClause) {
		String serials = getSerialsWithNotes("event");
		return EventFavorites.queryEvents(context, serials, baseWhereClause);
	}

	/**
	 * Table definition
	 */
	static final String TABLE_NAME = "NoteFavorites",
			COL_ID = "_id",
			COL_TYPE = "type",
			COL_SERIAL = "serial",
			COL_NOTE = "note",
			COL_REC_TIME = "timestamp",
			COL_SYNCHRONISED = "synchronised",
			COL_ACTIVE = "active",
			COL_RATING = "rating",
			COL_PID = "pid";

	/**
	 * Insert or update a note
	 *
	 * @param type the type of item to edit
	 * @param serial the serial number
	 * @param note the note
	 * @param rating the rating
	 */
	public static void saveNote(String type, long serial, String note, float rating) {
		// Without a database the note is dropped with only a debug log.
		SQLiteDatabase db = getDatabase3();
		if(db == null) {
			LogUtil.logDebug(TABLE_NAME, "Error Opening Database");
			return;
		}

		// build the note
		note = note == null
				? ""
				: note;

		// Trimmed first, so whitespace-only text counts as empty below.
		note = note.trim();

		// get the note
		boolean notifyNoteChanged = false;
		Note existingNote = findNote(type, serial);
		// A missing note with empty text and a rating of 0 is not stored. An existing note is
		// always updated, even to empty.
		if(existingNote == null) {
			// no existing note, only save it if it has content or a rating
			if(!TextUtils.isEmpty(note) || (rating > 0)) {
				// create the values
				ContentValues values = new ContentValues();
				values.put(COL_TYPE, type);
				values.put(COL_SERIAL, serial);
				values.put(COL_PID, currentPid());
				values.put(COL_NOTE, note);
				values.put(COL_RATING, rating);
				values.put(COL_ACTIVE, 1);

				// add in the values
				try {
					// The insert leaves synchronised and timestamp to the table's defaults.
					db.insert(TABLE_NAME, null, values);
					notifyNoteChanged = true;
				} catch(SQLException e) {
					LogUtil.logDebug(TABLE_NAME, "saveEditedNote: " + e.getMessage());
				}
			}
		} else {
			// update the existing note
			ContentValues values = new ContentValues();
			values.put(COL_NOTE, note);
			values.put(COL_RATING, rating);
			// Local edits are marked unsynchronised with a fresh UTC timestamp, so they are sent
			// again.
			values.put(COL_SYNCHRONISED, 0);
			values.put(COL_REC_TIME, DateUtil.formatUtc(new Date()));
			values.put(COL_ACTIVE, 1);

			try {
				int status = db.update(TABLE_NAME, values, COL_PID + " = ? AND " + COL_TYPE + " IS ? AND " + COL_SERIAL + " = ?",
						new String[]{
								currentPid(),
								type,
								String.valueOf(serial)
						});

				LogUtil.logDebug(TABLE_NAME, "Update status " + status);
				// Notification happens even when status is 0, meaning no row matched.
				notifyNoteChanged = true;
			} catch(IllegalStateException | SQLException e){
				LogUtil.logDebug(TABLE_NAME, "saveEditedNote: " + e.getMessage());
			}
		}

		// notify
		if(notifyNoteChanged) {
			EventBus.post(new NotesChangedEvent());
		}
	}

	/**
	 * Mark the notes as synchronised
	 *
	 * @param noteIds the note ids to mark as synchronised
	 */
	public static void markNotesSynchronised(List<Integer> noteIds) {
		// sync the sql
		ContentValues values = new ContentValues();
		values.put(COL_SYNCHRONISED, 1);
		// Ids are joined into the SQL text, e.g. [4, 9] gives "_id IN (4,9)". Only rows of the
		// current pid change.
		getDatabase3().update(TABLE_NAME, values, "_id IN (" + TextUtils.join(",", noteIds) + ") AND " + COL_PID + " = ?", new String[] { currentPid() });
	}

	/**
	 * Insert or update a note that is already synchronised
	 *
	 * @param type      the note type
	 * @param serial    the notes serial number
	 * @param note      the note
	 * @param isActive  the active value
	 * @param timestamp the record timestamp
	 */
	public static void upsertNote(String type, long serial, String note, int isActive, String timestamp) {
		ContentValues values = new ContentValues();
		// Rows written here are already synchronised, so they are not sent back.
		values.put(COL_SYNCHRONISED, 1);
		values.put(COL_ACTIVE, isActive);
		values.put(COL_NOTE, note);
		// Incoming ISO 8601 timestamps are rewritten in the UTC format used elsewhere. A null
		// timestamp becomes the current time.
		timestamp = (timestamp == null)
				? DateUtil.formatUtc(new Date())
				: DateUtil.formatUtc(DateUtil.parseIso8601(timestamp));

		// set the timestamp
		values.put(COL_REC_TIME, timestamp);

		// find if the note is already there
		Note n = findNote(type, serial);
		// The update matches type with = rather than IS.
		if(n == null) {
			values.put(COL_TYPE, type);
			values.put(COL_SERIAL, serial);
			values.put(COL_PID, currentPid());
			getDatabase3().insert(TABLE_NAME, null, values);
		} else {
			// build the update
			getDatabase3().update(TABLE_NAME, values,
					COL_TYPE + " = ? AND "
							+ COL_SERIAL + " = ? AND "
							+ COL_PID + " = ?",
					new String[] { type, Long.toString(serial), currentPid() });
		}
	}

	/**
	 * Builds a union query over the notes on events, event types, attendees and venues
	 *
	 * @param activity                 the context
	 * @param allowEmptyNotes          value to decide whether we only query for NOTES that have note content
	 * @param retrieveOnlyUnsyncedNotes If we only want with notes that have not
	 *                                 been synced
	 * @return the notes
	 */
	public static Cursor queryNotesUnion(Context activity, boolean allowEmptyNotes,
	                                     boolean retrieveOnlyUnsyncedNotes) {
		SQLiteDatabase db = getDatabase3();
		// The pid is escaped and inlined instead of bound, because this string is reused inside
		// the raw UNION SQL below, which takes no arguments.
		String where = " AND " + COL_ACTIVE + " =1" +
				" AND " + COL_PID + " = " + DatabaseUtils.sqlEscapeString(currentPid()) + " ";

		if(!allowEmptyNotes) {
			where +=  " AND  ( length(" + COL_NOTE + ")>0 OR ( " + COL_RATING + ">0 AND length(" +
					COL_RATING + ")>0 ) ) ";
		}


		if(retrieveOnlyUnsyncedNotes) {
			where += " AND " + COL_SYNCHRONISED + " = 0";
		}

		// Each type is read separately, and each kept note becomes one SELECT arm of the union. A
		// note row reaches the result only through its own arm.
		Cursor cursor = getDatabase3().query(TABLE_NAME, new String[] { COL_SERIAL }, COL_TYPE + " IS ? " + where, new String[] { "event" }, null, null, null);
		String actionUnion = "";

		while(cursor.moveToNext()) {
			// get the serial
			long serial = cursor.getLong(cursor.getColumnIndexOrThrow(COL_SERIAL));

			// Only existence matters here. An event note joins the union only if the event row is
			// present, and UNION drops the repeated arms produced when several rows share the
			// serial.
			Cursor inCursor = DatabaseHelper.getDatabase().query("event", new String[]{ }, "serial = ? ", new String[] { String.valueOf(serial) }, null, null, null);
			while(inCursor.moveToNext()) {
				// Create an action Union
				actionUnion = TextUtils.isEmpty(actionUnion) ? actionUnion + "SELECT" : actionUnion + " UNION SELECT";
				// Every arm adds two columns after *, so all arms have the same column count,
				// which UNION requires.
				actionUnion += " *,  '' AS event_type_category, '' AS catOrder";
				actionUnion += " FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'event'";

				actionUnion += " AND " + COL_SERIAL + " = " + serial + where;
			}

			// close the cursor
			inCursor.close();
		}

		// close the cursor
		cursor.close();

		// notes on event types
		cursor = getDatabase3().query(TABLE_NAME, new String[] { COL_SERIAL }, COL_TYPE + " IS ?" + where, new String[] { "event_type" }, null, null, null);

		while(cursor.moveToNext()) {
			long serial = cursor.getLong(cursor.getColumnIndexOrThrow(COL_SERIAL));

			// get the category information on the event type...
			String sqlCategory = "SELECT "
					+ " c.name AS event_type_category,"
					+ " c.sort_order AS sort"
					+ " FROM event_type AS t"
					+ " LEFT JOIN event_type_event_type_category_links AS l ON"
					+ " t.serial = l.event_type"
					+ " LEFT JOIN event_type_category AS c"
					+ " ON c.serial= l.event_type_category"
					+ " WHERE t.serial = " + serial;

			// query the category
			Cursor categoryCursor = DatabaseHelper.getDatabase().rawQuery(sqlCategory);
			// No row means the event type is absent, so its note is left out.
			if(categoryCursor.moveToFirst()) {
				// get the category from the resulting query
				String category = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("event_type_category"));
				String catOrder = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("sort"));

				// close the category cursor
				categoryCursor.close();

				// check the cursor values
				if(TextUtils.isEmpty(category)) {
					category = "";
				}

				// default the sort order
				if(TextUtils.isEmpty(catOrder)) {
					catOrder = "";
				}

				// sql add in the category values to the query
				String sql = (TextUtils.isEmpty(actionUnion) ? actionUnion + "SELECT" : actionUnion + " UNION SELECT");
				// The category is escaped. catOrder is placed inside quotes as text.
				sql += " *, " + DatabaseUtils.sqlEscapeString(category) + " AS event_type_category, '" + catOrder + "' AS catOrder";
				sql += " FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'event_type' AND " + COL_SERIAL + " = " + serial + where;

				// update the action union
				actionUnion = sql;
			} else {
				categoryCursor.close();
			}
		}

		cursor.close();


		cursor = getDatabase3().query(TABLE_NAME, new String[] { COL_SERIAL }, COL_TYPE + " IS ?" + where, new String[] { "attendee" }, null, null, null);
		// Collect the results
		while(cursor.moveToNext()) {
			// Attendee notes are added without checking the attendee table.
			long serial = cursor.getLong(cursor.getColumnIndexOrThrow(COL_SERIAL));

			// create the action union
			actionUnion = TextUtils.isEmpty(actionUnion) ? actionUnion + "SELECT" : actionUnion + " UNION SELECT";
			actionUnion += " *,  '' AS event_type_category, '' AS catOrder";
			actionUnion += " FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'attendee'";

			actionUnion += " AND " + COL_SERIAL + " = " + serial + where;
		}

		cursor.close();

		// venue
		cursor = getDatabase3().query(TABLE_NAME, new String[] { COL_SERIAL }, COL_TYPE + " IS ?" + where, new String[] { "venue" }, null, null, null);

		while(cursor.moveToNext()) {
			long serial = cursor.getLong(cursor.getColumnIndexOrThrow(COL_SERIAL));
			// Venue notes are added only when the venue row exists.
			Cursor innerCursor = DatabaseHelper.getDatabase().query("venue", new String[] { "original_serial" }, "serial = ? ", new String[] { String.valueOf(serial) }, null, null, null);

			while(innerCursor.moveToNext()) {
				// create the action
				actionUnion = TextUtils.isEmpty(actionUnion) ? actionUnion + "SELECT" : actionUnion + " UNION SELECT";
				actionUnion += " *, '' AS venue_category, '' AS catOrder";
				actionUnion += " FROM " + TABLE_NAME + " WHERE " + COL_TYPE + "  IS 'venue'";
				actionUnion += " AND " + COL_SERIAL + " = " + serial + where;
			}

			innerCursor.close();
		}

		// With no arms, an always-false query still returns an empty cursor with the table's
		// columns. The union is ordered by type, catOrder and rating, then by timestamp newest
		// first.
		cursor.close();


		// return the values
		return db.rawQuery(TextUtils.isEmpty(actionUnion)
				? "SELECT * FROM " + TABLE_NAME + " WHERE 1 = 0"
				: actionUnion + " ORDER BY " + COL_TYPE + ", catOrder, " + COL_RATING + ", " + COL_REC_TIME + " DESC",
				null);
	}

	/**
	 * Get the pid the notes are stored under
	 *
	 * @return the current pid, or an empty string if there is none
	 */
	private static String currentPid() {
		// Never null, and "" when there is no pid.
		String pid = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPidSafe();
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	/**
	 * @param type   the type of item
	 * @param serial the serial of the item
	 * @return the note associated with the item
	 */
	public static Note findNote(String type, long serial) {
		Note doNote = null;
		Cursor cursor = getDatabase3().query(TABLE_NAME, new String[]{ COL_NOTE, COL_RATING, COL_REC_TIME }, COL_PID + " = ? AND " +
				"" + COL_TYPE + " IS ? AND " + COL_SERIAL + " = ?", new String[]{
						currentPid(),
						type, String.valueOf(serial)
					},
				null, null, null);

		if (cursor != null) {
			// Only the first matching row is used, and null is returned when there is none.
			if (cursor.moveToFirst()) {
				doNote = new Note();
				doNote.type = type;
				doNote.serial = serial;
				doNote.note = cursor.getString(cursor.getColumnIndexOrThrow(COL_NOTE));
				doNote.rating = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_RATING));
				doNote.timestamp = DateUtil.parseUtc(cursor.getString(cursor.getColumnIndexOrThrow(COL_REC_TIME)));
			}

			cursor.close();
		}

		// return the note
		return doNote;
	}

	/**
	 * Share any note favorites that are active with a note or a rating
	 *
	 * @param activity the activity which the function passes so an email can be displayed
	 */
	public static void shareAllNotes(Activity activity) {
		// query everything we need
		Cursor cursor = NoteFavoritesDao.queryNotesUnion(activity, false, false);

		// create the collection of notes
		Note notes[] = new Note[cursor.getCount()];

		// get the index counter
		int i = 0;
		// The array is sized from getCount, so each row fills one slot. Since allowEmptyNotes is
		// false, only active notes with text or a rating are read.
		while(cursor.moveToNext()) {
			Note n = new Note();
			n.type = cursor.getString(cursor.getColumnIndexOrThrow(COL_TYPE));
			n.serial = cursor.getInt(cursor.getColumnIndexOrThrow(COL_SERIAL));
			n.rating = cursor.getFloat(cursor.getColumnIndexOrThrow(COL_RATING));
			n.note = cursor.getString(cursor.getColumnIndexOrThrow(COL_NOTE));
			notes[i++] = n;
		}

		// close the cursor
		cursor.close();

		// share the notes
		NoteFavoritesDao.shareNotes(activity, notes);
	}

	/**
	 * @return get the results of all unsynchronised notes
	 */
	public static Cursor getUnsynchronisedNotes() {
		// Returns an open cursor the caller must close.
		return getDatabase3().query(TABLE_NAME,
				new String[]{
						COL_ID,
						COL_TYPE,
						COL_SERIAL,
						COL_NOTE,
						COL_REC_TIME,
						COL_ACTIVE
				},
				COL_PID + " = ? AND " + COL_SYNCHRONISED + "=0",
				new String[] { currentPid() },
				null, null, null
		);
	}

	/**
	 * Counts the active notes with content whose item still exists
	 *
	 * @return the number of such notes
	 */
	public static int countNotesWithContent() {
		// cycle through the notes and check the item behind each one
		String sql = "SELECT " + COL_TYPE + "," + COL_SERIAL + " FROM " + TABLE_NAME + " WHERE "
				+ COL_PID + " = ? AND " + COL_ACTIVE + " = 1 "
				+ "AND ( LENGTH(" + COL_NOTE + ")>0"
				+ " OR ( " + COL_RATING + ">0 AND LENGTH(" + COL_RATING + ")>0 ) )";
		// Same content condition as getSerialsWithNotes, but across all types.
		Cursor c = getDatabase3().rawQuery(sql, new String[]{ currentPid() });

		int noteCount = 0;
		while(c.moveToNext()) {
			// check whether we maintain this note
			DataObject obj = ModelUtil.createModelForTable(c.getString(0), c.getLong(1));
			// Notes whose item no longer has a serial are not counted.
			if(obj.hasSerial()) {
				noteCount++;
			}
		}

		// close the cursor
		c.close();

		// return the count
		return noteCount;
	}
}
