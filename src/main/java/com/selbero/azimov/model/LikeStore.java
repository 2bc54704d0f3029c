package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.data2.DatabaseManager;
import app.social.db.SocialMessageDao;
import com.selbero.azimov.services.AttendeeService;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Store likes in a local DB
 *
 */
public class LikeStore {

	/**
	 * Lazily created singleton holding in-memory copies of user_likes.
	 */
	private static LikeStore instance = null;

	private Set<String> messageIds = new HashSet<>();
	private Set<String> likedIds = new CopyOnWriteArraySet<>();

	/**
	 * List information and fill local store
	 */
	private LikeStore() {
        // Loads user_likes once at construction, as saveLike and markSynced keep the sets: liked
        // rows go into messageIds, and rows not yet synced go into likedIds.
        Cursor crs = getDatabase().query("user_likes", new String[] { "message_uuid", "value", "synced" }, null, null, null, null, null);

		while (crs.moveToNext()) {
            String uuid = crs.getString(0);
            boolean liked = crs.getInt(1) == 1;
            boolean synced = crs.getInt(2) == 1;
			if (liked) {
				messageIds.add(uuid);
			}
			if (!synced) {
				likedIds.add(uuid);
			}
		}

		crs.close();
	}

	public static LikeStore getInstance() {
		if (instance == null) {
			instance = new LikeStore();
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return DatabaseManager.getInstance().getWritableDatabase();
	}

    public List<Message2.Attendee> getSocialLikes(String uuid) {
		Cursor crs = getDatabase().query("social_likes", new String[]{ "attendee_uuid", "user_name" }, "message_uuid = ?", new String[]{uuid}, null, null, null);

		List<Message2.Attendee> attendees = new ArrayList<>();
		while (crs.moveToNext()) {
			Message2.Attendee attendee = new Message2.Attendee();
			attendee.userName = crs.getString(1);
			// attendee_uuid is read as a long, to match Attendee.attendeeId.
			attendee.attendeeId = crs.getLong(0);

			attendees.add(attendee);
		}

		crs.close();

		return attendees;
	}

	/**
	 * Return the UUID of local likes that have not been synced to the server
	 *
	 * @return on UUID of a message item and whether it has been liked
	 */
	public List<Pair<String, Boolean>> getUnsyncedLikes() {
        Cursor cursor = getDatabase().query("user_likes", new String[]{ "message_uuid", "value" }, "synced = ?", new String[]{"0"}, null, null, null);

		List<Pair<String, Boolean>> uuids = new ArrayList<>();
		while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            boolean liked = cursor.getInt(1) == 1;
            uuids.add(new Pair<>(uuid, liked));
		}

		cursor.close();

		return uuids;
	}

	/**
	 * Check if we have a like record for this message
	 *
	 * @param uuid message uuid
	 * @return true if we have liked it
	 */
	public boolean isLiked(String uuid) {
		return likedIds.contains(uuid);
	}

	public boolean hasLikeRecord(String uuid) {
		return messageIds.contains(uuid);
	}

	/**
	 * Mark a liked message as having being synced with the server
	 *
	 * @param uuid message uuid
	 */
	public void markSynced(String uuid) {
        ContentValues update = new ContentValues();
		update.put("synced", 1);

		// Update DB
		getDatabase().update("user_likes", update, "message_uuid = ?", new String[] {uuid});
		likedIds.remove(uuid);
	}

    public void deleteSocialLike(String uuid) {
		// The current attendee id is bound as text to match attendee_uuid.
		getDatabase().delete("social_likes", "message_uuid = ? AND attendee_uuid = ? ", new String[] {uuid, AttendeeService.getInstance().getAttendeeId() + ""});
	}

	/**
	 * Replaces all stored likers of a message with the included entries of the list. The values
	 * are cleared each loop so no field carries over between entries.
	 */
	public void replaceSocialLikes(List<Message2.Attendee> likes, String messageId) {
		getDatabase().delete("social_likes", "message_uuid = ? ", new String[] {messageId});

        ContentValues updateValues = new ContentValues();

		for (int i = 0; i < likes.size(); i++) {
			updateValues.clear();

			Message2.Attendee like = likes.get(i);
			if (!like.included) {
				continue;
			}

			updateValues.put("attendee_uuid", like.attendeeId);
			updateValues.put("message_uuid", messageId);
			updateValues.put("user_name", like.userName);

			// REPLACE on conflict keeps one row when the list holds the same liker twice.
			getDatabase().insertWithOnConflict("social_likes", null, updateValues, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Save a new like and increase pending count
	 *
	 * @param uuid message uuid
	 * @param isLiked if message like
	 */
	public void saveLike(String uuid, boolean isLiked) {
		// The in-memory sets change before the DB write, so isLiked and hasLikeRecord reflect the
		// new state at once.
		likedIds.add(uuid);

		if (isLiked) {
			messageIds.add(uuid);
		} else {
			messageIds.remove(uuid);
		}

		// Every call counts as one more pending change, including repeat saves for the same
		// message.
		SocialMessageDao.getInstance().incrementPendingCount();

        ContentValues contentValues = new ContentValues();
		contentValues.put("message_uuid", uuid);
		contentValues.put("value", isLiked ? 1 : 0);
		contentValues.put("synced", 0);

		// Stored as unsynced so getUnsyncedLikes returns it. Any existing row that conflicts is
		// replaced.
		getDatabase().insertWithOnConflict("user_likes", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
