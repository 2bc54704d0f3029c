package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONException;

import app.data2.FeedbackAnswer;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.LogUtil;

import com.selbero.azimov.model.FeedbackQuestion;

/**
 * A five-step rating bar; its answer is a one-element array holding the rating, e.g. [4.0].
 */
public class ScaleRatingFeedbackView extends BaseQuestionView implements RatingBar.OnRatingBarChangeListener {

    /**
     * The rating bar
     */
    private RatingBar ratingBar;

    /**
     * Default constructor
     *
     * @param context the context
     */
    public ScaleRatingFeedbackView(Context context) {
        super(context);
    }

    /**
     * Checks if the element has data that should be saved
     *
     * @return true if there is content to save, false otherwise
     */
    @Override
    public boolean isAnswered() {
        // Only valid after bind has created the bar. A value of 0 means unrated.
        return ratingBar.getRating() > 0.0d;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray response) {
        // Bind initial
        super.bind(question, session, response);

        // Inflate a standard rating bar
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Attached to this view, so findViewById below finds the bar inside it.
        mInflater.inflate(LayoutIds.ratingRow, this);

        // Find the rating bar
        ratingBar = (RatingBar) findViewById(ResourceIds.ratingBar);
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);

        // Restore the previous answer
        if (response != null && response.length() > 0) {

            // A stored value that cannot be read is logged, and the bar stays at 0.
            try {
                try {
                    // The previous values
                    double answer = response.getDouble(0);

                    // Set
                    ratingBar.setRating((float) answer);
                } catch (JSONException jex) {
                    LogUtil.logDebug("AzimovScaleRatingFeedbackView", jex.getMessage());
                }
            } catch (NumberFormatException nfe) {
                LogUtil.logDebugOrError("AzimovScaleRatingFeedbackView", "Can't parse float.", nfe);
            }
        }

        // Register for changes
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Turn off errors (if any)
        setErrorState(false);

        // Force a minimum rating of 1
        if (rating == 0) {
            // A zero, for example from dragging to the left edge, becomes 1, so saved ratings are
            // 1..5. The setRating call re-enters here with fromUser false and does not save.
            rating = 1;
            ratingBar.setRating(1);
        }

        // Update if modified
        if (fromUser) {
            try {
                // Build the answer array
                JSONArray answer = new JSONArray();

                // put(double) throws JSONException for NaN or infinite values.
                answer.put(rating);

                // Store the answer
                session.setAnswer(answer);

                // Save
                session.save();

                // Notify
                notifyListeners(true, session.getAnswer());
            } catch (JSONException jex) {
                LogUtil.logDebugOrError("AzimovScaleRatingFeedbackView", "JSON ERROR", jex);
            }
        }
    }

}
