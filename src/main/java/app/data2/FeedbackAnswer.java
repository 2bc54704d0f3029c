package app.data2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.util.DateUtil;
import app.util.LogUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;

import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A single feedback answer to a question of a question set, persisted in the FeedbackAnswers
 * table. This class extends the {@link FeedbackStore} class.
 */
public class FeedbackAnswer extends FeedbackStore {
    /** Denotes a null answer to a question in a question list. */
    public static final int                 NULL_ANSWER = -1;

    /**
     * Never null: setAnswer() swaps null for an empty array, and save() treats an empty array as
     * "no answer".
     */
    private JSONArray                       answer = new JSONArray();
    private String                          eventSerial;
    private String                          type;
    private int                             setId;
    private long                            questionSerial;
    private static final String TAG = "FeedbackAnswer";


    /**
     * Creates an instance of this class.
     *
     * @param objectId       the identifier of the object for which to persists the answer.
     * @param objectType     the type of the object for which to persists the answer.
     * @param setId          the setId of the question set for which to persist the answer.
     * @param questionSerial the question serial for which to persist the answer.
     */
    public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial) {
        eventSerial = objectId;
        type = objectType;
        this.setId = setId;
        this.questionSerial = questionSerial;
    }

    /**
     * Rows are scoped by this pid. An empty string stands in for a missing pid, so the bind
     * argument is never null.
     */
    private static String getPid() {
        String pid = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPid();

        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Returns whether this answer has been synchronised with the backend.
     *
     * @return whether this answer has been synchronised with the backend.
     */
    public boolean isSynchronised() {
        // Returns false when no row exists for this key, as well as when the row's synchronised
        // flag is not 1.
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        String query = "SELECT synchronised FROM FeedbackAnswers " +
                "WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ";

        Cursor cursor = db.rawQuery(query, new String[]{
                getPid(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)
        });

        boolean synced = cursor.moveToFirst() &&
                cursor.getInt(cursor.getColumnIndexOrThrow("synchronised")) == 1;

        cursor.close();

        return synced;

    }

    /**
     * Writes this answer under the key pid, event serial, type, set id and question serial. An
     * existing row is updated, or deleted when the answer is empty. A new row is inserted only for
     * a non-empty answer. The insert sets neither timestamp nor synchronised.
     */
    public void save() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        if (exists()) {
            if (answer.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("ANSWER", answer.toString());
                values.put("timestamp", DateUtil.DateWrapper.now().toIso8601());
                // Any edit clears the flag, so the row is returned again by
                // FeedbackStore.queryUnsynced().
                values.put("synchronised", 0);
                db.update("FeedbackAnswers", values, "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?", new String[]{getPid(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)});
               // Removes this event's aggregated row (question_serial -1) whose ANSWER compares
               // equal to 0. This is not narrowed by pid, type or set id.
               db.delete("FeedbackAnswers", "ANSWER = 0 AND question_serial = -1 AND event_Serial = ?", new String[]{eventSerial});
            } else {
                db.delete("FeedbackAnswers", "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?", new String[]{getPid(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)});
            }
        } else {
            if (answer.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("pid", getPid());
                values.put("event_Serial", eventSerial);
                values.put("type", type);
                values.put("set_id", setId);
                values.put("question_serial", questionSerial);
                values.put("ANSWER", answer.toString());
                db.insert("FeedbackAnswers", null, values);
            }
        }
    }

    /**
     * Sets the answer to this item.
     *
     * @param answer the answer to this item.
     */
    public void setAnswer(JSONArray answer) {
        // Maps null to an empty array, so a null clears the answer on the next save().
        this.answer = answer != null ? answer : new JSONArray();
    }

    /**
     * Sets a positive answer for this item.
     */
    public void setYes() {
        try {
            // Elements are strings. FeedbackStore.listEventSerialsByAnswer() matches the exact
            // stored texts ["1"] and ["0"].
            setAnswer(new JSONArray("[\"1\"]"));
        } catch (JSONException e) {
            // Only reachable if the constant literal fails to parse. The answer is then left
            // unchanged.
            LogUtil.logWarning(TAG,e.getMessage());
        }
    }


    /**
     * Sets a not applicable answer for this item.
     */

    public void setNotApplicable() {
        try {
            setAnswer(new JSONArray("[\"-1\"]"));
        } catch (JSONException e) {
            LogUtil.logWarning(TAG,e.getMessage());
        }
    }

    /**
     * Sets a negative answer for this item.
     */
    public void setNo() {
        try {
            setAnswer(new JSONArray("[\"0\"]"));
        } catch (JSONException e) {
            LogUtil.logWarning(TAG,e.getMessage());
        }
    }

    /**
     * Exact class match, plus the superclass fields, then every key field and the answer.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && FeedbackAnswer.class == o.getClass()) {
            if (!super.equals(o)) return false;
            FeedbackAnswer that = (FeedbackAnswer) o;

            if (questionSerial != that.questionSerial) return false;
            if (setId != that.setId) return false;
            if (!Objects.equals(answer, that.answer)) {
                return false;
            }
            if (!Objects.equals(eventSerial, that.eventSerial)) {
                return false;
            }
            return Objects.equals(type, that.type);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals(). questionSerial is cast to int, which keeps equal
        // objects hashing equal.
        int result = super.hashCode();
        result = 31 * result + (eventSerial != null ? eventSerial.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + setId;
        result = 31 * result + (int) questionSerial;
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + eventSerial + '\'' +
                ", mObjectType='" + type + '\'' +
                ", mSetId=" + setId +
                ", mQuestionSerial=" + questionSerial +
                ", mAnswer='" + answer + '\'' +
                '}';
    }

    /**
     * True if any row matches the full five-column key, scoped by the current pid.
     */
    public boolean exists() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        boolean exists = false;
        Cursor cursor = db.rawQuery("SELECT event_Serial FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?", new String[]{getPid(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)});
        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * @return The answer as a {@link JSONArray}.
     */
    public JSONArray getAnswer() {
        return answer;
    }

    /**
     * Returns the raw stored JSON text. Returns null when no row exists, or when ANSWER was stored
     * as NULL by FeedbackStore.saveAnswer().
     */
    public String loadAnswerText()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        String answer = null;

        String query = "SELECT ANSWER FROM FeedbackAnswers WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ";

        Cursor cursor = db.rawQuery(query, new String[]{getPid(), eventSerial, type, String.valueOf(setId), String.valueOf(questionSerial)});
        if (cursor.moveToFirst()) {
            answer = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));
        }
        cursor.close();

        return answer;
    }
}
