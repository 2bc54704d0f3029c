/*
 * Yes/no feedback question built on the base question view. It uses a radio group whose two
 * buttons store the answer as a one-element JSON array, holding "1" for yes or "0" for no. bind
 * restores a stored "0" or "1" from the answers before the button texts and listeners are set, so
 * restoring the checked state does not trigger a save. A newly checked button clears the error
 * color, saves the session and notifies dependent fields.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.JsonArrayUtils;
import app.config.SemanticsStrings;

import org.json.JSONArray;

import app.data2.FeedbackAnswer;

import com.selbero.azimov.model.FeedbackQuestion;

public class RadioQuestionView extends BaseQuestionView implements RadioButton.OnCheckedChangeListener {
    private RadioGroup radioGroup;

    private RadioButton zeroOption;
    private RadioButton oneOption;

    public RadioQuestionView(Context context) {
        super(context);
    }


    @Override
    public boolean isAnswered() {
        // A value of -1 means no button in the group is checked.
        return radioGroup.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void bind(FeedbackQuestion information, FeedbackAnswer answer, JSONArray answers) {
        // The base bind runs first, so the label is added above the inflated radio group.
        super.bind(information, answer, answers);

        LayoutInflater.from(getContext()).inflate(LayoutIds.feedbackRadioQuestion, this);
        radioGroup = (RadioGroup) findViewById(ResourceIds.radioGroup);
        // Any other stored value leaves both buttons unchecked.
        String answerText = JsonArrayUtils.optFirstString(answers);
        if (AndroidUtils.hasText(answerText)) {
            if (answerText.equals("0")) {
                radioGroup.check(ResourceIds.radioNo);
            } else if (answerText.equals("1")) {
                radioGroup.check(ResourceIds.radioYes);
            }
        }
        zeroOption = (RadioButton) radioGroup.findViewById(ResourceIds.radioNo);
        zeroOption.setText(SemanticsStrings.feedbackCellNoButton());
        zeroOption.setOnCheckedChangeListener(this);
        oneOption = (RadioButton) radioGroup.findViewById(ResourceIds.radioYes);
        oneOption.setText(SemanticsStrings.feedbackCellYesButton());
        oneOption.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching buttons fires this for both of them, the one unchecked and the one checked.
        // Only the newly checked call saves, so each user change writes once.
        if (isChecked) {
            setErrorState(false);
            String checkAnswer = buttonView.equals(oneOption) ? "1" : "0";
            JSONArray json = new JSONArray();
            json.put(checkAnswer);
            session.setAnswer(json);
            session.save();
            // notify the change
            notifyListeners(true, session.getAnswer());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // zeroOption and oneOption are assigned only in bind, so this override needs bind to have
        // run before any rule update enables or disables the view.
        super.setEnabled(enabled);
        zeroOption.setEnabled(enabled);
        oneOption.setEnabled(enabled);
    }
}
