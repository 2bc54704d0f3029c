/*
 * Loads the questions of one feedback set in sort_order and attaches nested questions to their
 * parents. The constructor does all the database work. It first runs one query for the question
 * serials. It then reads each question's parent serial, which loads that question.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A collection of feedback questions for a specific set
 */
public class FeedbackSet {

    private int setId;
    private Map<Long, FeedbackQuestion> questions = new LinkedHashMap<>();

    public FeedbackSet(int setId) {
        this.setId = setId;

        // Rows come back ordered by sort_order, and the LinkedHashMap keeps that order for
        // getQuestions.
        Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT s.feedback_question_ref" +
                " as question_serial FROM feedback_set as s " +
                "JOIN feedback_question as q WHERE s.feedback_question_ref = q.serial AND s.set_id = ? ORDER BY s.sort_order", new String[]{String.valueOf(this.setId)});

        while (c.moveToNext()) {
            int qSerial = c.getInt(c.getColumnIndexOrThrow("question_serial"));

            FeedbackQuestion q = new FeedbackQuestion(qSerial);
            questions.put(q.getVersion(), q);
        }
        c.close();
        
        //nested questions
        for (FeedbackQuestion question : this.questions.values()) {
            //child
            if (question.getParentSerial() > 0) {
                FeedbackQuestion parentQuestion = this.questions.get((long) question.getParentSerial());
                if(parentQuestion != null) {
                    parentQuestion.addChild(question);
                }
            }
        }

    }

    /**
     * The questions
     *
     * @return the questions
     */
    public Collection<FeedbackQuestion> getQuestions() {
        return this.questions.values();
    }

    public int getSetId() {
        return this.setId;
    }

    /**
     * Returns true if the feedback set has a description question
     *
     * @return true for description
     */
    public boolean hasDescriptionQuestion() {
        for (FeedbackQuestion question : this.questions.values()) {
            FeedbackQuestion.QuestionType type = question.getType3();
            if (type != null && type == FeedbackQuestion.QuestionType.DESCRIPTION) {
                return true;
            }
        }

        return false;
    }
}
