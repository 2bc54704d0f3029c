/*
 * Free-text feedback question whose EditText is restored from the first stored answer and saved
 * back to the session once typing pauses. Each edit clears the error color, compares the trimmed
 * text with the stored answer, and schedules a save on the disk pool's scheduler. The save writes
 * a one-element JSON array, holding null for blank text, and then notifies dependent fields.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import app.core.ThreadPools;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.JsonArrayUtils;

import app.data2.FeedbackAnswer;

import com.selbero.azimov.model.FeedbackQuestion;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import io.reactivex.disposables.Disposable;

public class TextInputView extends BaseQuestionView {
    private EditText editText;

    private Disposable debounceTask;

    public TextInputView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnswered() {
        // Checks the raw text, so whitespace-only input counts as answered even though it is saved
        // as null.
        return !TextUtils.isEmpty(editText.getText().toString());
    }

    @Override
    public void bind(FeedbackQuestion information, FeedbackAnswer answer, JSONArray answers) {
        // The base bind runs first, so the label sits above the inflated text field.
        super.bind(information, answer, answers);

        LayoutInflater.from(getContext()).inflate(LayoutIds.feedbackTextQuestion, this);

        editText = (EditText) findViewById(ResourceIds.feedbackEditText);
        editText.setHint(information.getHint());

        String answerText = JsonArrayUtils.optFirstString(answers);
        // The text is restored before the watcher is added, so restoring it does not schedule a
        // save.
        if (AndroidUtils.hasText(answerText)) {
            editText.setText(answerText);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                setErrorState(false);
                // The stored answer is read on every edit, so the comparison uses the last saved
                // value. A save that is still waiting is not yet reflected in it.
                String oldAnswer = session.loadAnswerText();
                // change the answer in the database if it has changed
                String newAnswer = s == null ? "" : s.toString().trim();
                if (newAnswer.length() == 0) { // Represent empty or blank as null
                    newAnswer = null;
                }
                // Each edit cancels the pending save, so only the text left unchanged for 2
                // seconds is written, and text put back to the stored answer is not.
                if (debounceTask != null) {
                    debounceTask.dispose();
                }
                if (!TextUtils.equals(oldAnswer, newAnswer)) {
                    // The text is copied into a final local because the lambda needs an
                    // effectively final value.
                    final String textValue = newAnswer;
                    Runnable debouncedTaskRun = () -> saveAnswer(textValue);
                    // The returned Disposable is what the next edit disposes to cancel this save.
                    debounceTask = ThreadPools.getDiskPool().getScheduler().scheduleDirect(debouncedTaskRun, 2L, TimeUnit.SECONDS);
                }
            }

            // Example: typing "  hi " saves ["hi"]; clearing the field saves a one-element array
            // holding null.
            private void saveAnswer(String answerText) {
                JSONArray answerJson = new JSONArray();
                answerJson.put(answerText);
                session.setAnswer(answerJson);
                session.save();
                // notify the change
                notifyListeners(true, session.getAnswer());
            }
        });
    }
}
