/*
 * Persists comments in the social_comment table as ListEntry objects, with toContentValues and
 * fromCursor as mirror-image mappings over the columns in COLUMNS. Comments are written with
 * replace-on-conflict and read back per parent uuid in date order, keeping only visible ones.
 * Upload is tracked through a synced flag that getUnsyncedComments reads and markSynced sets.
 * insertComments walks a Message2's items so that each comment is stored under that message's
 * uuid.
 */
package app.social.db;

import android.content.ContentValues;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ListEntry;
import com.selbero.azimov.model.Message2;

import app.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import app.data2.DatabaseManager;

/**
 * DAO for Social Comments
 *
 */
public class SocialCommentDao {
    /**
     * fromCursor reads by position, so this order must match its indices, from 0 for uuid and 1
     * for parent_uuid up to 8 for visible.
     */
    private static final String[] COLUMNS = new String[]{"uuid", "parent_uuid", "message", "status",
            "attendee_id", "anonymous", "date", "synced", "visible"};

    private ListEntry fromCursor(List<ListEntry> comments, Cursor cursor) {
        String uuid = cursor.getString(0);
        String message = cursor.getString(2);
        String status = cursor.getString(3);
        long attendeeId = cursor.getLong(4);
        boolean anonymous = cursor.getInt(5) == 1;
        Date date = DateUtil.parseUtc(cursor.getString(6));
        boolean synced = cursor.getInt(7) == 1;
        // The parent_uuid column comes back as the entry's code, the counterpart of the fallback
        // in toContentValues.
        String code = cursor.getString(1);
        boolean visible = cursor.getInt(8) == 1;

        return new ListEntry(uuid, message, status, new Attendee(attendeeId), anonymous, date,
                synced, code, visible);
    }

    /**
     * Maps ListEntry getters onto columns: summary to message, picture url to status, type id to
     * attendee_id. The enabled, checked and custom flags go to anonymous, synced and visible as 1
     * or 0.
     */
    private ContentValues toContentValues(ListEntry comment, String parentUuid){
        ContentValues values = new ContentValues();
        values.put("uuid", comment.getUuid());
        values.put("parent_uuid", parentUuid);
        values.put("message", comment.getSummary());
        values.put("status", comment.getPictureUrl());
        values.put("attendee_id", comment.getTypeId());
        values.put("anonymous", comment.isEnabled() ? 1 : 0);
        values.put("date", DateUtil.formatUtc(comment.getTimestamp()));
        values.put("synced", comment.isChecked() ? 1 : 0);
        // Without an explicit parent, the entry's own code is stored as parent_uuid. An entry read
        // by fromCursor and saved again with a null parent therefore keeps its parent.
        if (parentUuid == null) {
            values.put("parent_uuid", comment.getCode());
        }
        values.put("visible", comment.isCustom() ? 1 : 0);
        return values;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Return a list of all visible comments linked to the message, as list entries
     *
     * @param messageUuid uuid of the parent message
     * @return comments ordered by date
     */
    public List<ListEntry> getComments(String messageUuid) {
        List<ListEntry> comments = new ArrayList<ListEntry>();

        // Visibility is bound as the string "1". A message with no visible comments yields an
        // empty list.
        final Cursor cursor = getDatabase().query("social_comment", COLUMNS, "parent_uuid = ? AND visible = ?",
                new String[]{messageUuid, "1"}, null, null, "date");
        while (cursor.moveToNext()) {
            comments.add(fromCursor(comments, cursor));
        }
        cursor.close();
        return comments;
    }

    /**
     * Select all comments that are marked as unsynced
     *
     * @return a list of comments to sync (emulation of list entry)
     */
    public List<ListEntry> getUnsyncedComments() {
        List<ListEntry> comments = new ArrayList<ListEntry>();

        // Rows with synced 0 are returned whatever their visibility or parent, each one until
        // markSynced flips it.
        final Cursor cursor = getDatabase().query("social_comment", COLUMNS, "synced = ?",
                new String[]{"0"}, null, null, null);
        while (cursor.moveToNext()) {
            comments.add(fromCursor(comments, cursor));
        }
        cursor.close();
        return comments;
    }

    public void markSynced(String commentUuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // A uuid that matches no row updates nothing and raises no error.
        getDatabase().update("social_comment", values, "uuid = ?", new String[]{commentUuid});
    }

    public void insertComment(ListEntry comment, String parentUuid) {
        ContentValues values = toContentValues(comment, parentUuid);
        // Replace-on-conflict lets a comment that is already stored be overwritten with newer data
        // instead of failing the insert.
        getDatabase().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertComments(Message2 message2) {
        // Null items are skipped. Every other item is stored with the message's uuid as its
        // parent, which overrides the entry's code.
        for (int i = 0; i < message2.getItemCount(); i++) {
            ListEntry commentEntry = message2.getItem(i);
            if (commentEntry != null) {
                insertComment(commentEntry, message2.getUuid());
            }
        }
    }
}
