package contracts;

import org.json.JSONArray;

/**
 * One answerable field of a feedback form: it tells whether it must be and is answered, shows an error state, and
 * tells listeners when its answer changes.
 */
public interface FeedbackField {

    boolean isAnswered();

    boolean isValid();

    void setErrorState(boolean state);

    FeedbackChangeListener getFeedbackChangeListener();

    void addChangeListener(FeedbackChangeListener listener);

    /**
     * Told when the answer of a field changes (answerChanged false when only the current answer is replayed).
     */
    interface FeedbackChangeListener {
        void onAnswerChanged(boolean answerChanged, JSONArray answers);
    }
}
