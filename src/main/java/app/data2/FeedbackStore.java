package app.data2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.config.AppConfig;
import app.detail.TimedHeaderSection;
import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.MathUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Static access to the FeedbackAnswers table. Every query is scoped by the current pid. A
 * question_serial of FeedbackAnswer.NULL_ANSWER (-1) marks the aggregated answer for an object
 * rather than a single question.
 */
public class FeedbackStore extends LiveBaseModel{
    private static String getPid() {
        String pid = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPid();

        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Lists the serials of events whose aggregated feedback answer is positive or negative, as
     * requested, and that have feedback configured.
     *
     * @param positiveAnswer whether to list events with a positive or a negative answer.
     * @return a list of event serials. The list can be empty.
     */
    public static List<Long> listEventSerialsByAnswer(boolean positiveAnswer) {
        SQLiteDatabase db = getDatabase3();
        ArrayList<Long> list = new ArrayList<Long>();

        // The ANSWER filter is an exact text match, so only rows written as ["1"] or ["0"] (see
        // FeedbackAnswer.setYes/setNo) are listed. Only type "e" rows are considered.
        Cursor cursor = db.query("FeedbackAnswers", new String[]{
                "event_Serial"
        }, "pid = ? AND type=? AND question_serial=? AND ANSWER=?", new String[]{
                getPid(),
                "e",
                Integer.toString(FeedbackAnswer.NULL_ANSWER),
                (positiveAnswer ? "[\"1\"]" : "[\"0\"]")
        }, null, null, null);

        if (cursor != null) {
            // Injected favorites
            List<Long> injected = AppConfig.eventFeedbackInjectedFavorites();

            while (cursor.moveToNext()) {
                long eventSerial = cursor.getLong(0);

                // See if this is a favorite
                Event event = new Event(eventSerial);
                // Positive answers, or a disabled favourite check, always pass. Negative answers
                // otherwise need the event to be injected or a favorite.
                boolean passedFavCheck = !AppConfig.isAddFavoriteToFeedback() ||
                    positiveAnswer ||
                    injected.contains(eventSerial) ||
                    event.isFavorite();

                // Check if this is available and has feedback configured
                if (passedFavCheck &&
                    TimedHeaderSection.isAvailable(event) &&
                    hasFeedback(event)) {
                    list.add(eventSerial);
                }
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Retrieves the answer to the aggregated question for the given object serial.
     *
     * @param objectSerial the object serial.
     * @param objectType   the object type.
     * @return the answer to the aggregated question for the given object serial. Will be
     * <tt>null</tt> if no answer has been found.
     */
    public static String getAnswerText(String objectSerial, String objectType) {
        // Reads only the aggregated row (question_serial -1). Returns null when it is absent or
        // its ANSWER is NULL.
        SQLiteDatabase db = getDatabase3();
        String answer = null;

        Cursor cursor = db.query("FeedbackAnswers", new String[]{"ANSWER"},
                "pid = ? AND question_serial=? AND event_Serial=? AND type=?", new String[]{
                        getPid(), String.valueOf(FeedbackAnswer.NULL_ANSWER), objectSerial, objectType
                }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                answer = cursor.getString(0);
            }

            cursor.close();
        }

        return answer;

    }

    /**
     * Retrieves all answers that are not synchronised with the server.
     *
     * @return a cursor with all the unsynchronised feedback answers.
     */
    public static Cursor queryUnsynced() {
        // The caller owns and must close the returned cursor. Rows are ordered by event_Serial, so
        // answers for one object are adjacent.
        SQLiteDatabase db = getDatabase3();

        return db.query("FeedbackAnswers", new String[]{
                "event_Serial",
                "set_id",
                "question_serial",
                "timestamp",
                "ANSWER",
                "type"
        }, "pid = ? AND synchronised=0", new String[]{
                getPid()
        }, null, null, "event_Serial");
    }



    /**
     * Determines whether the given object has feedback that is enabled, meaning that the object has
     * a corresponding detail display style and that it contains at least one question.
     *
     * @param object the object about which to determine whether it contains feedback. May not be
     *               <tt>null</tt>.
     * @return <tt>true</tt> if it contains at least one question, <tt>false</tt> otherwise.
     */
    public static boolean hasFeedback(DataObject object) {
        // True only if some FEEDBACK display style names a data extension that parses to a set id
        // whose question set has at least one question.
        List<String> fields = new ArrayList<String>();
        Cursor cursor = null;

        // Read all set ids from detail extensions
        try {
            cursor = DetailsDisplay.queryStyles(
                    object, Collections.singletonList(DetailsDisplay.DisplayStyleType.FEEDBACK.toString()));

            while (cursor.moveToNext()) {
                // Column 3 of the style cursor holds the name of the data extension that carries
                // the set id.
                String value = cursor.getString(3);

                if (AndroidUtils.hasText(value)) {
                    fields.add(value);
                }
            }
        } catch (SQLException e) {
            LogUtil.logDebug("FeedbackAnswers", "hasFeedback: SQLException retrieving detail display " +
                    "types: " + e.getMessage());
            // A failed style lookup is reported as "no feedback" rather than thrown.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If no feedback styles have been found we stop here.
        if (fields.isEmpty()) {
            return false;
        }

        // Convert set ids to integers
        List<Integer> setIds = new ArrayList<Integer>();

        for (String field : fields) {
            // Unparsable or missing values fall back to -1 and are skipped. A real set id of -1
            // would be skipped too.
            int setId = MathUtil.parseInt(object.getDataExtension(field), -1);

            if (setId != -1) {
                setIds.add(setId);
            }
        }

        // Check to see if there are non-empty question sets and that they have questions
        for (int setId : setIds) {
            try {
                if (!new FeedbackSet(setId).getQuestions().isEmpty()) {
                    return true;
                }
            } catch (SQLException e) {
                // A broken set is logged, and the remaining set ids are still tried.
                LogUtil.logDebug("FeedbackAnswers", "hasFeedback: SQLException retrieving " +
                        "question set for set id " + setId + ": " + e.getMessage());
            }
        }

        return false;
    }



    /**
     * Determines whether the database contains answers for the item with the given serial and type.
     *
     * @param serial the serial of the item for which to verify whether it has answers.
     * @param type   the type of the item for which to verify whether it has answers.
     * @return <tt>true</tt> if the database contains answers for the item with the given serial and
     *         type.
     */
    public static boolean hasAnswersForEvent(long serial, String type) {
        SQLiteDatabase db = getDatabase3();

        // Counts only the aggregated row (question_serial -1), not per-question answers.
        Cursor cursor = db.query("FeedbackAnswers", new String[]{
                "event_Serial"
        }, "event_Serial=? AND pid =? AND type=? AND question_serial=? ", new String[]{
                String.valueOf(serial), getPid(), type, Integer.toString(FeedbackAnswer.NULL_ANSWER)
        }, null, null, null);

        boolean ret = false;

        if (cursor != null) {
            try {
                ret = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return ret;
    }



    /**
     * Saves the answer to the question with the given serial of the object of the given type and
     * identifier that belongs to the question set with the given set identifier. This method takes
     * care of storing the received data by inserting if the item does not already exist, and updating
     * if the item already exists in the database.
     *
     * @param objectId       the object identifier for which to store the feedback.
     * @param objectType     the type for which to store the feedback.
     * @param questionSerial the question serial for which to save the answer.
     * @param setId          the question set identifier to which the question belongs.
     * @param answer         the answer of the question. A <tt>null</tt> will be stored as a
     *                       NULL value. The received array can be empty.
     * @param timestamp      the timestamp of when the answer was registered. Can be <tt>null</tt>,
     *                       in which case the current timestamp will be used.
     * @param synchronised   indication of whether this feedback answer is already synchronised with
     *                       the server.
     * @return <tt>true</tt> if the feedback was saved anew or was properly updated. <tt>false</tt>
     * otherwise.
     */
    public static boolean saveAnswer(String objectId, String objectType, long questionSerial,
                                     long setId, JSONArray answer, String timestamp, boolean synchronised) {
        // Update first, then insert if no row matched. The key columns are added only for the
        // insert, because the update already selects on them.
        ContentValues values = new ContentValues();

        if (answer == null) {
            values.putNull("ANSWER");
        } else {
            values.put("ANSWER", answer.toString());
        }

        if (timestamp == null) {
            values.put("timestamp", DateUtil.DateWrapper.now().toIso8601());
        } else {
            // A supplied timestamp is re-parsed and rewritten as ISO-8601, so all rows share one
            // timestamp format.
            values.put("timestamp", DateUtil.DateWrapper.parse2(timestamp).toIso8601());
        }

        values.put("synchronised", synchronised ? 1 : 0);

        // First try updating
        boolean updated = getDatabase3().update("FeedbackAnswers", values, "pid = ? AND event_Serial = ? AND " +
                "type = ? AND set_id = ? AND question_serial = ?", new String[]{getPid(), objectId,
                objectType, String.valueOf(setId), String.valueOf(questionSerial)}) > 0;

        // If no update has been triggered, we have to insert
        if (!updated) {
            values.put("pid", getPid());
            values.put("event_Serial", objectId);
            values.put("type", objectType);
            values.put("set_id", setId);
            values.put("question_serial", questionSerial);

            // insert() returns -1 on failure, hence the > 0 test.
            updated = getDatabase3().insert("FeedbackAnswers", null, values) > 0;
        }

        return updated;
    }



    /**
     * Mark the answer with the given sync key as synchronised.
     *
     * @param syncKey the sync key that identifies a feedback answer.
     */
    public static void markSynchronised(FeedbackStore.AnswerKey syncKey) {
        // If no row exists for the key, an empty-answer row already flagged as synchronised is
        // inserted. FeedbackAnswer.exists() then sees it, and a later save() updates it.
        SQLiteDatabase db = getDatabase3();
        if (db == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("synchronised", 1);

        boolean updated = db.update("FeedbackAnswers", values, "pid = ? AND event_Serial = ? AND " +
                "type = ? AND set_id = ? AND question_serial = ?", new String[]{getPid(),
                syncKey.eventSerial, syncKey.type,
                String.valueOf(syncKey.setId), String.valueOf(syncKey.questionSerial)}) > 0;

        if (!updated) {
            values.put("event_Serial", syncKey.eventSerial);
            values.put("pid", getPid());
            values.put("set_id", syncKey.setId);
            values.put("question_serial", syncKey.questionSerial);
            values.put("ANSWER", new JSONArray().toString());
            values.put("timestamp", DateUtil.DateWrapper.now().toIso8601());
            values.put("type", syncKey.type);
            db.insert("FeedbackAnswers", null, values);
        }
    }

    /**
     * Identifies an answer row, except for pid, which always comes from the current app info.
     */
    public static class AnswerKey {
        public final String eventSerial;
        public final String type;
        public final long setId;
        public final long questionSerial;

        public AnswerKey(String serial, String type, long setId, long questionSerial) {
            this.eventSerial = serial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }
    }

    public static class SyncMarker {
    }

    public static class QueryMarker {
    }
}
