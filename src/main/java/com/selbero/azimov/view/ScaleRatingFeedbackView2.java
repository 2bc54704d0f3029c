/*
 * Shows a five-point RadioRatingView and restores the first stored answer as its rating. Each new
 * rating is written to the session as a one-element array, then saved, and listeners are notified.
 * bind must run before isAnswered, because the rating view is created in bind.
 */
package com.selbero.azimov.view;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import app.data2.FeedbackAnswer;

import app.util.LogUtil;

import com.selbero.azimov.model.FeedbackQuestion;

/**
 * Scale rating Feedback view.
 */
public class ScaleRatingFeedbackView2 extends BaseQuestionView implements RadioRatingView.OnRatingChangeListener {

    private RadioRatingView ratingView;

    public ScaleRatingFeedbackView2(Context context) {
        super(context);
    }
    
    @Override
    public boolean isAnswered() {
        // A rating of zero or less counts as unanswered.
        return ratingView.getRating() > 0;
    }

    @Override
    public void onRatingChanged(int newRating) {
        // Reset the error.
        setErrorState(false);

        // Store the session answer.
        JSONArray answers = new JSONArray();
        // The rating is stored as a JSON number, which bind reads back from index 0 with getInt.
        answers.put(newRating);
        session.setAnswer(answers);
        session.save();

        // Notify that we have answered.
        notifyListeners(true, session.getAnswer());
    }
    
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray answers) {
        super.bind(question, session, answers);
        
        // Create the radio rating.
        ratingView = new RadioRatingView(getContext(), 5);
        addView(ratingView);

        // Get the current rating.
        if (answers != null && answers.length() > 0) {
            try {
                try {
                    // getInt also accepts a numeric string; a value it can't read as an int raises
                    // JSONException, which is logged and leaves the rating unset.
                    int rating = answers.getInt(0);
                    ratingView.setRating(rating);
                } catch (JSONException e) {
                    LogUtil.logDebug(LOG_TAG, e.getMessage());
                }
            } catch (NumberFormatException nfe) {
                LogUtil.logDebugOrError(LOG_TAG, "Can't parse int.", nfe);
            }
        }

        // Set the listener.
        ratingView.setOnRatingChangeListener(this);
    }

    private static final String LOG_TAG = "AzimovScaleRatingFeedbackView";
}
