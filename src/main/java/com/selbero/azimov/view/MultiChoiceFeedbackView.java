package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CompoundButton;

import app.data2.FeedbackAnswer;
import app.util.JsonArrayUtils;

import com.selbero.azimov.model.FeedbackQuestion;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Standard multi select question view
 */
public class MultiChoiceFeedbackView extends BaseQuestionView implements CompoundButton.OnCheckedChangeListener {

    /**
     * The minimum number of question that should be checked
     */
    private int minChoices;

    /**
     * Max choices
     */
    private int maxChoices;

    /**
     * The choices
     */
    private JSONArray choices = new JSONArray();

    /**
     * The state of the selections
     */
    private Set<String> selectedKeys = new HashSet<String>();

    /**
     * Default constructor
     *
     * @param context the context
     */
    public MultiChoiceFeedbackView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnswered() {
        // A min of -1 is always met, and a max of -1 means no upper limit. With min 1 and max 3,
        // one to three selections count as answered.
        return (selectedKeys.size() >= minChoices) && (-1 == maxChoices || selectedKeys.size() <= maxChoices);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray response) {
        // Do the base bind
        super.bind(question, session, response);

        // Get the options
        JSONObject optionsJson = question.getOptionsJson();

        // The max and min number of responses
        maxChoices = optionsJson.optInt("max", -1);
        minChoices = optionsJson.optInt("min", -1);
        // May be null; then no boxes are added and nothing can be selected.
        choices = optionsJson.optJSONArray("choices");

        // Reset so a second bind does not keep keys from the first one.
        selectedKeys = new HashSet<String>();

        // Check that we have array
        if (choices != null) {
            // Get items
            int length = choices.length();

            // Loop all the choices
            for (int i = 0; i < length; i++) {

                // Get the element as an object
                JSONObject obj = choices.optJSONObject(i);
                String key = "";
                String title = "";

                // The object is not null
                if (obj != null) {
                    // Get the key and title
                    key = obj.optString("key");
                    title = obj.optString("name");
                } else {
                    // Get both the key and the title from the raw value
                    title = choices.optString(i);
                    // For a plain string choice, the key and the title are the same text.
                    key = title;
                }

                // Create the element
                AzimovCheckBox checkBox = new AzimovCheckBox(getContext());
                // onCheckedChanged reads the key back from the tag.
                checkBox.setTag(key);

                checkBox.setText(title);

                // Try and pre-select
                if (JsonArrayUtils.containsString(key, response)) {
                    // Checked before the listener is set, so pre-selecting does not save.
                    checkBox.setChecked(true);
                    selectedKeys.add(key);
                }

                // Handle listeners
                checkBox.setOnCheckedChangeListener(this);

                // Add to view
                addView(checkBox);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turn off errors (if any)
        setErrorState(false);

        // Check if the key is in the set of selected
        selectedKeys.remove(buttonView.getTag().toString());

        // Check the max number of selection
        if (maxChoices > 0
                && (selectedKeys.size() + (isChecked ? 1 : 0)) > maxChoices) {
            // The key was removed above, so the size counts only the other boxes. With max 2 and
            // two already chosen, a third check gives 2+1 > 2 and is undone. Unchecking calls this
            // method again with false and saves without the key. A max of 0 or -1 sets no cap.
            buttonView.setChecked(false);
        } else {
            // Add the key for this view
            if (isChecked) {
                // Add the key
                selectedKeys.add(buttonView.getTag().toString());
            }

            // Build the answer array
            JSONArray answer = new JSONArray();

            // Store everything
            if (!selectedKeys.isEmpty()) {
                // The order comes from a HashSet, so the stored order is not the tap order.
                for (String key : selectedKeys) {
                    answer.put(key);
                }
            }

            // Store the answer
            session.setAnswer(answer);

            // Save
            session.save();

            // Notify
            notifyListeners(true, session.getAnswer());
        }
    }
}
