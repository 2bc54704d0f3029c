/*
 * Models one feedback question row, loaded lazily: each getter calls ensureLoaded, which fills the
 * fields through the shared QUERY hydrator keyed by serial. A question can also hold child
 * questions, which FeedbackSet attaches using the parent column.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import extensions.ParseUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - Unified question model based on the sql schema of feedback_question
 */
public class FeedbackQuestion extends DataObject {

    public enum QuestionType {
        NUMBER, DESCRIPTION, YESNO, SLIDER, MULTI, EVENT_TYPE_LINK, SINGLE, BUTTON, DROPDOWN
    }

    private QuestionType type;
    private String title;
    private boolean required;
    private String hint;
    private String options;
    private int parentSerial;
    private List<FeedbackQuestion> children = new ArrayList<>();

    public boolean isRequired() {
        ensureLoaded();
        return required;
    }

    @Override
    protected void loadFields() {
        QUERY.hydrate(this);
    }

    /**
     * The type text is upper-cased and trimmed before valueOf, so " yesno" maps to YESNO. A value
     * with no matching constant throws, because this step is outside the try blocks. A NULL type
     * leaves type null.
     */
    private static final DataObject.ObjectHydrator QUERY = new ObjectHydrator("SELECT * FROM feedback_question WHERE serial = ?1") {

        @Override
        protected void fill(DataObject obj, Cursor cursor) throws SQLException {
            FeedbackQuestion q = (FeedbackQuestion) obj;
            q.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            q.options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
            q.hint = cursor.getString(cursor.getColumnIndexOrThrow("hint"));

            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            if (type != null) {
                q.type = QuestionType.valueOf(type.toUpperCase(Locale.US).trim());
            }
            try {

                // A missing required column makes getColumnIndexOrThrow throw
                // IllegalArgumentException, which is logged; required then stays false, the same
                // default passed to ParseUtil.
                String requiredStr = cursor.getString(cursor.getColumnIndexOrThrow("required"));
                q.required = ParseUtil.parseBoolean(requiredStr, false);

            } catch (SQLException | IllegalArgumentException exc) {
                LogUtil.logWarningOrError("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", exc);
            }
            // nested questions
            try {
                // If the parent column is absent, parentSerial stays 0, which FeedbackSet treats
                // as a top-level question.
                q.parentSerial = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
            } catch (SQLException | IllegalArgumentException exc) {
                LogUtil.logWarningOrError("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", exc);
            }

        }

    };

    /**
     * Constructor
     *
     * @param serial the serial
     */
    public FeedbackQuestion(long serial) {
        super(serial);
    }

    /**
     * Linear scan using equals; a question already in the list is not added again, and insertion
     * order is kept.
     */
    public void addChild(FeedbackQuestion question) {
        boolean exists = false;
        for (int i = 0; i < this.children.size(); i++) {
            DataObject pred = this.children.get(i);
            if (pred != null && pred.equals(question)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            this.children.add(question);
        }
    }

    /**
     * @return the hint text or null if not defined
     */
    public String getHint() {
        ensureLoaded();

        return hint;
    }

    /**
     * Return the json options object
     *
     * @return the json
     */
    public JSONObject getOptionsJson() {
        ensureLoaded();

        try {

            // A NULL options value gives an empty object, and malformed JSON falls through to the
            // empty object below, so callers never get null.
            return new JSONObject(options == null ? "{}" : options);

        } catch (JSONException excp) {
        }

        return new JSONObject();
    }

    public int getParentSerial() {
        ensureLoaded();

        return parentSerial;
    }

    /**
     * @return the type of question
     */
    public QuestionType getType3() {
        // May return null when the row's type column is NULL.
        ensureLoaded();

        return type;
    }

    /**
     * @return the title / question text
     */
    public String getTitle() {
        ensureLoaded();

        return title;
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }

}
