/*
 * Renders the question's "choices" option as a radio group and pre-checks the button whose value
 * matches the first stored answer. Each later check replaces the session answer with a one-element
 * array holding that button's value, saves it and notifies listeners. bind must run before
 * isAnswered, because the group is created in bind.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data2.FeedbackAnswer;

import app.util.JsonArrayUtils;

import com.selbero.azimov.model.FeedbackQuestion;

public class ChoiceFeedbackView extends BaseQuestionView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup group;
    private JSONArray choices;

    public ChoiceFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnswered() {
        // -1 is the RadioGroup id for no checked button, so this is true once any button is
        // checked, including one checked by bind when it restores an answer.
        return group.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray answers) {
        super.bind(question, session, answers);

        // Create the group.
        group = new RadioGroup(getContext());
        addView(group);

        // Parse the options.
        JSONObject options = question.getOptionsJson();
        // A missing or non-array "choices" entry gives null, which leaves the group empty; the
        // listener below is still attached.
        choices = options.optJSONArray("choices");

        // There should be some.
        if (choices != null) {
            // Get the number of choices.
            final int nChoices = choices.length();

            // check if we have a selection.
            String selectedChoice = JsonArrayUtils.optFirstString(answers);
            RadioButton selectedButton = null;

            for (int i = 0; i < nChoices; i++) {
                final JSONObject choiceObject = choices.optJSONObject(i);

                final String value;
                final String name;

                // An entry may be an object with "key" and "name" or a plain value; for an object,
                // optString gives an empty string for a missing field, so a button can carry an
                // empty value.
                if (choiceObject != null) {
                    value = choiceObject.optString("key");
                    name = choiceObject.optString("name");
                } else {
                    // assume a value-only.
                    value = choices.optString(i);
                    name = value;
                }

                RadioButton btn = new AzimovRadioButton(getContext());
                // The tag holds the value that gets stored, and onCheckedChanged reads it back;
                // the text is only what the user sees.
                btn.setTag(value);
                btn.setText(name);

                // check if selected.
                if (TextUtils.equals(value, selectedChoice)) {
                    // The match is only remembered here and checked after the loop; with duplicate
                    // values, the last matching button is the one that gets checked.
                    selectedButton = btn;
                }

                group.addView(btn);

            }

            // if we have a selection button, select it.
            if (selectedButton != null) {
                selectedButton.setChecked(true);
            }

        }

        // The listener is attached after the pre-check, so restoring a saved answer does not save
        // it again or notify listeners.
        group.setOnCheckedChangeListener(this);

    }


    // MARK: RadioGroup.OnCheckedChangeListener

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reset the error.
        setErrorState(false);

        // The tag.
        final RadioButton selView = group.findViewById(checkedId);
        // The cast holds because bind tags each button with a String taken from optString.
        final String selected = (String) selView.getTag();

        // Store the selection.
        JSONArray answers = new JSONArray();
        answers.put(selected);
        // The previous answer is replaced, not extended, so this question's answer is a
        // one-element array.
        session.setAnswer(answers);
        session.save();

        // Notify that we have answered.
        notifyListeners(true, session.getAnswer());
    }


}
