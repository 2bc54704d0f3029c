/*
 * Stores direct messages between the current profile and other attendees in the DirectMessages
 * table, scoped by the event code used as profile id. Messages from elsewhere come in through
 * insertMessage already marked synchronised. Local messages come in through insertOutgoing with
 * synchronised 0, are read back by getUnsynchronised, and are then flagged by markSynchronized.
 * getThread and getInboxList return SqlCursorLoaders for one conversation and for one summary row
 * per conversation partner. markRead and countUnread keep track of the read flag.
 */
package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.DateUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class DirectMessages extends LiveBaseModel {

  private static String currentProfileId() {
    String profileId = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getEventCode();
    return TextUtils.isEmpty(profileId) ? "" : profileId;
  }

  /**
   * The timestamp is parsed as ISO 8601 and rewritten with DateUtil.formatUtc, so all stored
   * timestamps share one format for the ORDER BY timestamp queries below; sent messages are marked
   * read, and received ones leave read to the column default.
   */
  public static boolean insertMessage(int other_attendee_serial, boolean sent, String message, String timestamp, String uuid) {
    ContentValues values = new ContentValues();
    values.put("other_attendee_serial", other_attendee_serial);
    values.put("sent", sent);
    if (sent) values.put("read", 1);
    values.put("message", message);
    values.put("timestamp", DateUtil.formatUtc(DateUtil.parseIso8601(timestamp)));
    values.put("synchronised", 1);
    values.put("pid", currentProfileId());
    values.put("uuid", uuid);

    // With CONFLICT_REPLACE, a uniqueness conflict deletes the clashing row and inserts this one;
    // -1 means the insert failed, and only that makes the result false.
    long id = getDatabase3().insertWithOnConflict("DirectMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return id != -1;
  }

  /**
   * No timestamp is written here, so the row gets whatever the column default gives; the random
   * UUID travels with the row through getUnsynchronised.
   */
  public static void insertOutgoing(int other_attendee_serial, String message) {
    ContentValues values = new ContentValues();
    values.put("other_attendee_serial", other_attendee_serial);
    values.put("sent", 1);
    values.put("message", message);
    values.put("synchronised", 0);
    values.put("read", 1);
    values.put("pid", currentProfileId());
    values.put("uuid", UUID.randomUUID().toString());

    getDatabase3().insert("DirectMessages", null, values);
  }

  public static Cursor getUnsynchronised() {
    return getDatabase3().query(
      "DirectMessages",
      new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "uuid"},
      "pid = ? AND synchronised=0",
      new String[]{currentProfileId()},
      null, null, null
    );
  }

  /**
   * Ordered oldest first; the synchronised column is included so a reader can tell which outgoing
   * messages are still pending.
   */
  public static SqlCursorLoader getThread(Context context, long attendeeSerial) {
    String[] columns = new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "synchronised"};
    String selection = "other_attendee_serial=? AND pid=?";
    String[] selectionArgs = new String[]{Long.toString(attendeeSerial), currentProfileId()};
    return new SqlCursorLoader(context, getDatabase3(), "DirectMessages", columns, selection, selectionArgs, "timestamp ASC");
  }

  /**
   * Marks every message with this partner as read, sent and received alike.
   */
  public static void markRead(int other_attendee_serial) {
    ContentValues values = new ContentValues();
    values.put("read", 1);

    getDatabase3().update("DirectMessages", values, "other_attendee_serial =? AND pid = ?", new String[]{Integer.toString(other_attendee_serial), currentProfileId()});
  }

  /**
   * Counts only received messages (sent=0) still unread for this profile.
   */
  public static int countUnread() {
    Cursor c = getDatabase3().query("DirectMessages", new String[]{"_id"}, "pid = ? AND read=0 AND sent=0", new String[]{currentProfileId()}, null, null, null);
    int count = c.getCount();
    c.close();
    return count;
  }

  public static void markSynchronized(List<Integer> rowIds) {
    ContentValues values = new ContentValues();
    values.put("synchronised", 1);
    getDatabase3().update("DirectMessages", values, "_id IN (" + TextUtils.join(",", rowIds) + ") AND pid = ?", new String[]{currentProfileId()});
  }

  /**
   * Builds one row per partner: the correlated subquery takes the message text of the newest row
   * for the same partner, count(*) is the total number of messages, and sum(read) is how many are
   * read, so unread = count - sum.
   */
  public static SqlCursorLoader getInboxList(Context context) {
    SqlQuery query = new SqlQuery();
    StringBuilder lastMessage = new StringBuilder();
    lastMessage.append("SELECT message FROM ");
    lastMessage.append("DirectMessages");
    lastMessage.append(" last_message ");
    lastMessage.append(" WHERE last_message.");
    lastMessage.append("other_attendee_serial");
    lastMessage.append(" = inbox.");
    lastMessage.append("other_attendee_serial");
    lastMessage.append(" AND ");
    lastMessage.append("pid");
    lastMessage.append("=?");
    lastMessage.append(" ORDER BY ");
    lastMessage.append("timestamp");
    lastMessage.append(" DESC");

    StringBuilder mainQuery = new StringBuilder();
    mainQuery.append("SELECT ");
    mainQuery.append("_id");
    mainQuery.append(",");
    mainQuery.append("other_attendee_serial");
    mainQuery.append(",");
    mainQuery.append("(");
    mainQuery.append(lastMessage);
    mainQuery.append(")");
    mainQuery.append(", ");
    mainQuery.append("count(*)");
    mainQuery.append(", ");
    mainQuery.append("sum(");
    mainQuery.append("read");
    mainQuery.append(")");
    mainQuery.append(",");
    mainQuery.append("max(timestamp) AS timestamp");
    mainQuery.append(" FROM ");
    mainQuery.append("DirectMessages");
    mainQuery.append(" inbox");
    mainQuery.append(" WHERE ");
    mainQuery.append("pid");
    mainQuery.append("=?");
    // _id is not aggregated; with max(timestamp) SQLite takes it from the newest row of each group.
    mainQuery.append(" GROUP BY ");
    mainQuery.append("other_attendee_serial");
    mainQuery.append(" ORDER BY ");
    mainQuery.append("max(timestamp)");
    mainQuery.append(" DESC");
    // SqlQuery only carries the SQL text here; no arguments are added to it.
    query.appendSql(mainQuery.toString());

    // The profile id is passed twice, once for each "?" in the order they appear: subquery first,
    // outer WHERE second.
    return new SqlCursorLoader(context, getDatabase3(), query.getSql(), new String[]{currentProfileId(), currentProfileId()});
  }
}
