/*
 * Stores hash tags in lower case in a hash_tags table and links them to messages through
 * hash_tag_message_links. linkHashTags reuses an existing tag row or inserts one, then writes a
 * link row. The two list methods join the tables in either direction, and getHashTagSuggestions
 * wraps a prefix query in a loader. Every method fetches the writable database from
 * DatabaseManager at call time, so the object holds no connection of its own.
 */
package app.social.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;

import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.data2.DatabaseManager;

/**
 * DB Access Object for hash tags
 *
 */
public class HashTagDao {

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }
    
    /**
     * Get a list of hashtags 
     * @param hashTag prefix of the hash tags to match
     * @return a cursor like interface for hash tag suggestions.
     */
    public SqlCursorLoader getHashTagSuggestions(String hashTag) {
        SqlQuery query = new SqlQuery();
        // The tag is aliased as _id, the column name Android cursor adapters require for row ids.
        query.appendSql("SELECT hash_tag as _id FROM hash_tags WHERE hash_tag LIKE ?");
        // The input is lowercased to match stored tags and given a trailing % so it matches as a
        // prefix: "Foo" becomes "foo%" and matches "football".
        query.addArg(hashTag.toLowerCase() +"%");
        return new SqlCursorLoader(Controller.getAppContext(), query, getDatabase());
    }

    public List<String> getHashTagsForMessage(String messageId) {
        List<String> results = new ArrayList<String>();
        // Tags are found by joining each link's hash_tag_id to the tag row's _id. The cursor is
        // closed once it has been read to the end.
        Cursor c = getDatabase().rawQuery(
                "Select hash_tag from hash_tags join hash_tag_message_links on _id=hash_tag_id where message_id = ?",
                new String[]{messageId});
        while (c.moveToNext()) {
            results.add(c.getString(0));
        }
        c.close();
        return results;
    }

    public List<String> getMessageIdsForHashTag(String hashTag) {
        List<String> results = new ArrayList<String>();
        Cursor c = getDatabase().rawQuery(
                "Select message_id from hash_tags join hash_tag_message_links on _id=hash_tag_id where hash_tag = ?",
                new String[]{hashTag.toLowerCase()});
        while (c.moveToNext()) {
            results.add(c.getString(0));
        }
        c.close();
        return results;
    }

    public void linkHashTags(List<String> hashTags, String messageId) {
        ContentValues tagValues = new ContentValues();
        for (int i = 0; i < hashTags.size(); i++) {
            tagValues.clear();
            String hashtag = hashTags.get(i).toLowerCase();
            tagValues.put("hash_tag", hashTags.get(i).toLowerCase());
            // Looking the tag up first means a repeated tag reuses its row, even within one list:
            // for ["A","a"] the second pass finds the row the first pass inserted.
            Cursor c = getDatabase().query("hash_tags", new String[]{"_id"}, "hash_tag = ?", new String[]{hashtag}, null, null, null);
            long id;
            if (c.moveToFirst()) {
                id = c.getLong(0);
            } else {
                id = getDatabase().insert("hash_tags", null, tagValues);
            }
            c.close();
            tagValues.clear();
            tagValues.put("hash_tag_id", id);
            tagValues.put("message_id", messageId);
            // A link that breaks a unique constraint is dropped rather than raising, so relinking
            // a message's tags on each save does not fail.
            getDatabase().insertWithOnConflict("hash_tag_message_links", null, tagValues, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
