/*
 * Keeps the local copy of the social wall. Messages go in social_messages; their comments, hash
 * tags and likes go through the comment DAO, the hash tag DAO and LikeStore; upload state goes in
 * messages_sync and local deletions in deleted. saveMessages writes each message with all its
 * parts and a sync flag, and can raise a shared pending count and post a SyncRequest on the main
 * thread. The read methods rebuild full Message2 objects with fromCursor, which queries comments,
 * tags and likes for each row. Locally deleted uuids are hidden from getMessage and getMessages by
 * a left join on deleted.
 */
package app.social.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ListEntry;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;

import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.HashtagUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import app.data2.DatabaseManager;

import app.events2.Picture;

import app.config.AppConfig;

import bus.EventBus;

import messaging.SyncRequest;

public class SocialMessageDao {
    private static final String TAG = "dt.c";
    /**
     * Guards pendingCount. Both are static, so every instance, including each one getInstance
     * creates, sees the same count of local changes awaiting sync.
     */
    private static final Object lock = new Object();
    /**
     * Set through setHashTagFilter and read only by getMessages. Null or empty means no tag
     * filter.
     */
    private String hashTagFilter = null;
    /**
     * Track local modifications to an item
     * (deletion or posting)
     */
    private static int pendingCount = 0;
    private final SocialCommentDao commentDao = new SocialCommentDao();
    private final HashTagDao hashTagDao = new HashTagDao();


    /**
     * Joins the column names with commas for the raw SELECTs, which gives the order fromCursor
     * reads.
     */
    private String getColumnList() {
        return TextUtils.join(",", getColumnNames());
    }

    /**
     * Mirror of fromCursor: the message text goes into parent_uuid and the label into image_path.
     * Images are stored as their JSON text and left out when absent. The flagged and shareable
     * booleans go into anonymous and visible, and are read back as integers equal to 1.
     */
    private ContentValues toContentValues(Message2 m) {
        ContentValues values = new ContentValues();
        values.put("uuid", m.getUuid());
        values.put("parent_uuid", m.getText());
        values.put("author_id", m.getSenderId());
        values.put("date", DateUtil.formatUtc(m.getTimestamp()));
        values.put("comment_count", m.getItemCount());
        values.put("like_count", m.getLikeCount());
        Picture smallImage = m.getFirstMedia();
        if (smallImage != null) {
            values.put("small_image_url", smallImage.toJson().toString());
        }
        Picture largeImage = m.getSecondMedia();
        if (largeImage != null) {
            values.put("large_image_url", largeImage.toJson().toString());
        }
        values.put("message", m.getSummary());
        values.put("anonymous", m.isFlagged());
        values.put("visible", m.isShareable());
        values.put("image_path", m.getLabel());
        return values;
    }

    private Message2 fromCursor(Cursor cursor) {
        String serial = cursor.getString(0);
        String messageText = cursor.getString(1);
        // An author_id that is missing or not a number is logged and leaves the sender id at -1,
        // since Long.valueOf also throws NumberFormatException for null.
        long senderId = -1;
        try {
            senderId = Long.valueOf(cursor.getString(2));
        } catch (NumberFormatException e) {
            LogUtil.logDebugOrError(TAG, e.getMessage(), e);
        }
        Attendee sender = new Attendee(senderId);
        Date date = DateUtil.parseUtc(cursor.getString(3));
        int likeCount = cursor.getInt(4);
        String message = cursor.getString(7);
        String smallImageUrl = cursor.getString(6);
        Picture firstMedia = null;
        // Empty or unparseable image JSON leaves the picture null instead of failing the whole
        // row.
        if (!TextUtils.isEmpty(smallImageUrl)) {
            try {
                firstMedia = new Picture(new JSONObject(smallImageUrl));
            } catch (JSONException e) {
                LogUtil.logDebugOrError(TAG, "Error creating picture json from db", e);
            }
        }
        String largeImageUrl = cursor.getString(9);
        Picture secondMedia = null;
        if (!TextUtils.isEmpty(largeImageUrl)) {
            try {
                secondMedia = new Picture(new JSONObject(largeImageUrl));
            } catch (JSONException e) {
                LogUtil.logDebugOrError(TAG, "Error creating large picture json from db", e);
            }
        }

        int totalComments = cursor.getInt(5);
        boolean anonymous = cursor.getInt(8) == 1;
        // Each row triggers three more lookups, so building N messages runs 3N extra queries.
        List<ListEntry> comments = commentDao.getComments(serial);
        List<String> tags = hashTagDao.getHashTagsForMessage(serial);
        List<Message2.Attendee> likes = LikeStore.getInstance().getSocialLikes(serial);
        boolean visible = cursor.getInt(10) == 1;
        String path = cursor.getString(11);
        return new Message2(serial, messageText, sender, date, likeCount, totalComments, firstMedia, secondMedia, message, likes, comments, anonymous, tags, visible, path);
    }

    /**
     * These positions are the indices fromCursor uses: 0 uuid, 1 parent_uuid, 2 author_id, 3 date,
     * 4 like_count, 5 comment_count, 6 small_image_url, 7 message, 8 anonymous, 9 large_image_url,
     * 10 visible, 11 image_path. Reordering them breaks reads.
     */
    private String[] getColumnNames() {
        return new String[]{"uuid", "parent_uuid", "author_id", "date", "like_count",
                "comment_count", "small_image_url", "message", "anonymous", "large_image_url", "visible", "image_path"};
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

    /**
     * Returns a fresh object on each call, so a filter set on one instance is not seen by another.
     * Only the static count is shared.
     */
    public static SocialMessageDao getInstance() {
        return new SocialMessageDao();
    }

    /**
     * The message row is written before its comments, tags and likes. Likes are replaced with the
     * message's attendee list. When the message reports it is not liked, the stored like for its
     * uuid is deleted afterwards.
     */
    private void saveMessage(Message2 message) {
        ContentValues values = toContentValues(message);
        getDatabase().insertWithOnConflict("social_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        commentDao.insertComments(message);
        hashTagDao.linkHashTags(message.getTags(), message.getUuid());
        LikeStore.getInstance().replaceSocialLikes(message.getAttendees(), message.getUuid());
        if (message.isNotLiked()) {
            LikeStore.getInstance().deleteSocialLike(message.getUuid());
        }
    }

    /**
     * Writes the flag as the text "1" or "0". getUnsyncedMessages picks up the rows holding "0".
     */
    private void markMessageSynced(String uuid, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("message_uuid", uuid);
        values.put("synced", synced ? "1" : "0");
        getDatabase().insertWithOnConflict("messages_sync", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Track a list of items that have been deleted locally.
     *
     * @param parentUuid uuid of the deleted item
     */
    public void recordDeletion(String parentUuid) {
        ContentValues values = new ContentValues();
        values.put("deleted_serial", parentUuid);
        getDatabase().insert("deleted", null, values);
        // The deletion counts as a pending change, just as a post does in saveMessages.
        synchronized (lock) {
            pendingCount += 1;
        }
    }

    public Message2 getMessage(String uuid) {
        Message2 message = null;
        // Returns null when the uuid is missing, not visible, or has any row in deleted, whether
        // that row is synced or not.
        final Cursor cursor = getDatabase().rawQuery("SELECT " + getColumnList() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid WHERE visible = ? AND uuid = ?  AND deleted_serial IS NULL"
                , new String[]{"1", uuid});
        if (cursor.moveToFirst()) {
            message = fromCursor(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Return a list of messages for the wall.
     *
     * @return a list of messages
     */
    public List<Message2> getMessages() {
        List<Message2> messages = new ArrayList<Message2>();
        String sql = "visible = ? ";
        // With a filter, the matching uuids are quoted by sqlEscapeString and inlined into an IN
        // list. If none match, the list is empty and no row is returned.
        if (!TextUtils.isEmpty(hashTagFilter)) {
            List<String> uuidList = hashTagDao.getMessageIdsForHashTag(hashTagFilter);
            StringBuilder uuidFilter = new StringBuilder();
            for (String uuid : uuidList) {
                if (uuidFilter.length() > 0) uuidFilter.append(",");
                uuidFilter.append(DatabaseUtils.sqlEscapeString(uuid));
            }
            sql += " AND uuid in(" + uuidFilter.toString() + ")";
        }
        // Only top-level rows are listed, newest first: those whose parent_uuid is NULL or equals
        // "null". Locally deleted rows are excluded.
        final Cursor cursor = getDatabase().rawQuery("SELECT " + getColumnList() + " FROM social_messages LEFT JOIN deleted ON deleted_serial = uuid WHERE " + sql + " AND deleted_serial IS NULL AND ( parent_uuid IS NULL OR parent_uuid = \"null\" ) ORDER BY date DESC",
                new String[]{"1"});
        Boolean showAnonymousMessage = AppConfig.isPsnShowAnonymousMessages();
        String lastMessageId = null;
        while (cursor.moveToNext()) {
            Message2 message = fromCursor(cursor);
            // Messages with a hidden sender are dropped unless the config shows anonymous
            // messages. Example: rows A (kept) then B (dropped). If HashtagUtil.isLastMessageId
            // accepts B for the current filter, A's uuid is stored under lastMessageIdKey, so the
            // stored id names a message that is still shown.
            if(showAnonymousMessage || message.isSenderVisible()){
                messages.add(message);
                lastMessageId = message.getUuid();
            } else {
                if(lastMessageId != null){
                    if(HashtagUtil.isLastMessageId(hashTagFilter,message.getUuid())){
                        SharedPrefsStore.getDefault().putString(HashtagUtil.lastMessageIdKey(hashTagFilter),lastMessageId);
                    }
                }
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * Select all messages that are marked as unsynced
     *
     * @return a list of unsynced messages
     */
    public List<Message2> getUnsyncedMessages() {
        List<Message2> messages = new ArrayList<Message2>();
        //get unsynced messages
        final Cursor cursor = getDatabase().rawQuery(
                "SELECT " + getColumnList() + " FROM social_messages JOIN messages_sync ON message_uuid = uuid WHERE synced = ? ",
                new String[]{"0"});
        while (cursor.moveToNext()) {
            Message2 message = fromCursor(cursor);
            messages.add(message);
        }
        cursor.close();

        return messages;
    }

    /**
     * Select list of uuids that have been deleted locally
     * and are not synced yet
     *
     * @return a list of deleted uuids
     */
    public List<String> getDeletedSerials() {
        // markDeletionSynced sets synced to 1. That drops a serial from this list, while its row
        // keeps hiding the message from the wall.
        final Cursor cursor = getDatabase().query("deleted",
                new String[]{"deleted_serial"}, "synced = ?", new String[]{"0"}, null, null, null);
        List<String> serials = new ArrayList<String>();
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(0);
            serials.add(uuid);
        }
        cursor.close();
        return serials;
    }

    public int getPendingCount() {
        synchronized (lock) {
            return pendingCount;
        }
    }

    public void incrementPendingCount() {
        synchronized (lock) {
            pendingCount++;
        }
    }

    public void markDeletionSynced(String serial) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        getDatabase().update("deleted", values, "deleted_serial = ?", new String[]{serial});
    }

    /**
     * Wraps one message in a list so a single save takes the same path and side effects as
     * saveMessages.
     */
    public void saveMessageAndSync(Message2 message, boolean synced, boolean sync) {
        List<Message2> messages = new ArrayList<Message2>();
        messages.add(message);
        saveMessages(messages, synced, sync);
    }

    public void saveMessages(List<Message2> messages, boolean synced, boolean sync) {
        for (int i = 0; i < messages.size(); i++) {
            Message2 message = messages.get(i);
            saveMessage(message);
            // The flag stored in messages_sync comes from sync, while synced decides below whether
            // a sync is requested.
            markMessageSynced(message.getUuid(), sync);
        }
        // An empty list does nothing here. Otherwise the pending count rises by one per call, not
        // per message, and a SyncRequest is posted on the main thread.
        if (synced && messages.size() > 0) {
            synchronized (lock) {
                pendingCount++;
            }
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.post(new SyncRequest());
                }
            });
        }
    }

    public void setHashTagFilter(String hashTag) {
        hashTagFilter = hashTag;
    }
}
