package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import app.config.AppConfig;
import app.data2.FeedbackAnswer;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.ViewUtil;

import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.FeedbackQuestion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rating per cursor row. Answers are saved as an array of single-key objects keyed by the row
 * id, e.g. [{"12":"4"},{"15":"3.0"}].
 */
public class IndexRatingFeedbackView extends BaseQuestionView {

    /**
     * The data cursor
     */
    private Cursor cursor;

    /**
     * The rating bar
     */
    private RatingBar ratingBar;
    /**
     * Holds the rater of the last bound row.
     */
    private RadioRatingView radioRating;
    /**
     * The rating of each rated row, by row id, e.g. "4" or "3.0".
     */
    private final HashMap<String, String> answers = new HashMap<>();

    /**
     * Default constructor
     *
     * @param context the context
     */
    public IndexRatingFeedbackView(Context context) {
        super(context);
    }

    /**
     * Build the answers string from the map of answers
     *
     * @param answers the answers
     * @return the JSON string representation
     */
    private JSONArray buildAnswers(HashMap<String, String> answers) {
        // The return value
        JSONArray ret = new JSONArray();

        // Create objects
        for (String key : answers.keySet()) {
            // Create the new object
            JSONObject item = new JSONObject();

            // A failing entry is logged and left out; the other keys are still added.
            try {
                // Populate
                item.put(key, answers.get(key));

                // Append
                ret.put(item);
            } catch (JSONException jex) {
                LogUtil.logDebug("AzimovIndexRatingRatingFeedbackView", jex.getMessage());
            }
        }

        // Return
        return ret;
    }

    /**
     * Checks if the element has data that should be saved
     *
     * @return true if there is content to save, false otherwise
     */
    @Override
    public boolean isAnswered() {
        // With no rating view bound, for example after an empty cursor, the question counts as
        // unanswered.
        boolean selected = false;

        if (radioRating != null || ratingBar != null) {
            // Any row rated above 0 answers the question, not only the last row.
            for (String value : answers.values()) {
                selected |= MathUtil.parseDouble(value, 0d) > 0;
            }
        }

        // Return
        return selected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray response) {
        // Check if we have data
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0) {
            // Without open rows nothing is bound, not even the base question view.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return;
        }

        // Bind initial
        super.bind(question, session, response);

        // Create the response
        if (response == null) {
            // An empty array makes the parse loop below run zero times.
            response = new JSONArray();
        }

        // The inflater for the rating bars
        LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Check client config
        final boolean useScaleRating = AppConfig.isFeedbackUseScaleRating();

        // Parse existing
        for (int i = 0; i < response.length(); i++) {
            // Parse
            try {
                // An entry that is not an object is logged and skipped, and the next entry is
                // still read.
                JSONObject obj = response.getJSONObject(i);

                // Get keys
                Iterator<String> keyIterator = obj.keys();

                // Loop all
                while (keyIterator.hasNext()) {
                    // Get the key
                    String key = keyIterator.next();

                    // Add
                    answers.put(key, obj.getString(key));
                }
            } catch (JSONException jex) {
                LogUtil.logDebug("AzimovIndexRatingRatingFeedbackView", jex.getMessage());
            }
        }

        // Loop the cursor rows
        while (cursor.moveToNext()) {
            // Get the row key
            final String rowKey = Long.toString(cursor.getLong(EventType.projection.indexOfName("_id")));

            // Add heading
            String name = cursor.getString(EventType.projection.indexOfName("event_type.name"));
            // Columns are found by name in EventType.projection, so the cursor must have been
            // queried with that projection.
            String description = cursor.getString(EventType.projection.indexOfName("event_type.subtitle"));
            String image = cursor.getString(EventType.projection.indexOfName("event_type.picture_url"));

            // Get a row view
            View rowView = ViewUtil.RowBuilder.create(getContext(), name)
                    .setSubtitle(description)
                    .setImageUrl(image)
                    .setIconRes(DrawableResIds.rowPlaceholder)
                    .build();

            // Hide the accessory view
            rowView.findViewById(ResourceIds.rowAccessory).setVisibility(GONE);

            // Add
            addView(rowView);

            // The answer view
            final View answerView;

            // Switch answers
            if (useScaleRating) {
                // Create the rater
                radioRating = new RadioRatingView(getContext(), 5);

                // Get response
                String value = answers.get(rowKey);
                if (!TextUtils.isEmpty(value)) {
                    // Expects a whole-number string such as "4". It is restored before the
                    // listener is set, so restoring does not save.
                    radioRating.setRating(Integer.parseInt(value));
                }

                // Handle rating changes
                radioRating.setOnRatingChangeListener(new RadioRatingView.OnRatingChangeListener() {
                    @Override
                    public void onRatingChanged(int rating) {
                        // Remove errors
                        setErrorState(false);

                        // Save the answer
                        answers.put(rowKey, Integer.toString(rating));

                        // Save
                        IndexRatingFeedbackView.this.session.setAnswer(buildAnswers(answers));
                        // The whole map is stored each time, so ratings of the other rows are
                        // kept.
                        IndexRatingFeedbackView.this.session.save();

                        // Notify
                        notifyListeners(true, IndexRatingFeedbackView.this.session.getAnswer());
                    }
                });

                // Set answer
                answerView = radioRating;
            } else {
                // Inflate a standard rating bar
                answerView = mInflater.inflate(LayoutIds.ratingRow, this, false);

                // Find the rating bar
                ratingBar = (RatingBar) answerView.findViewById(ResourceIds.ratingBar);
                // Whole steps up to 5, so a saved rating looks like "3.0".
                ratingBar.setMax(5);
                ratingBar.setStepSize(1);

                // Restore the previous answer
                String value = answers.get(rowKey);
                if (!TextUtils.isEmpty(value)) {

                    try {
                        // parseFloat accepts both "4" and "4.0"; a bad value is logged and the bar
                        // stays empty.
                        ratingBar.setRating(Float.parseFloat(value));
                    } catch (NumberFormatException ne) {
                        LogUtil.logTraceOrError("AzimovIndexRatingRatingFeedbackView", "Invalid number", ne);
                    }
                }
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Only user changes save. Programmatic rating changes arrive with fromUser
                        // false.
                        if (fromUser) {
                            // Remove errors
                            setErrorState(false);

                            // Save the answer
                            answers.put(rowKey, Float.toString(rating));

                            // Save
                            IndexRatingFeedbackView.this.session.setAnswer(buildAnswers(answers));
                            IndexRatingFeedbackView.this.session.save();

                            // Notify
                            notifyListeners(true, IndexRatingFeedbackView.this.session.getAnswer());
                        }
                    }
                });
            }

            // Add the answer
            addView(answerView);
        }

        // Close the cursor
        cursor.close();
    }

    /**
     * Set the cursor
     *
     * @param cursor the cursor to set
     */
    public void setCursor(Cursor cursor) {
        // The cursor is read from its current position and closed at the end of bind, so each bind
        // needs a new cursor.
        this.cursor = cursor;
    }
}
