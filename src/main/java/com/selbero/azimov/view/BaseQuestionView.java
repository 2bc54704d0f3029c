/*
 * Base for feedback-form question views: a vertical layout that holds a question, its stored
 * answer session, an optional title label, and rules that decide from another field's answers when
 * this view is enabled or required. bind stores the question and session, reads the "enable" and
 * "require" rule arrays from the question options when the question has a positive parent serial,
 * and then adds the label. Subclasses call super.bind before inflating their own widgets. Other
 * fields register through addChangeListener and receive onAnswerChanged, which clears the error
 * color and re-evaluates both rule sets. Subclasses call notifyListeners after saving an answer so
 * that dependent fields re-evaluate in turn.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.JsonArrayUtils;

import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import contracts.FeedbackField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data2.FeedbackAnswer;

public abstract class BaseQuestionView extends LinearLayout implements FeedbackField, FeedbackField.FeedbackChangeListener {
    protected FeedbackQuestion question;
    protected FeedbackAnswer session;

    protected boolean required = false;
    /**
     * Listeners are held weakly, so registering does not keep a listener view alive. A cleared
     * reference keeps its slot and is skipped when notifying.
     */
    private List<WeakReference<FeedbackField.FeedbackChangeListener>> listeners = new ArrayList<>();
    /**
     * Holds the values from the options "enable" array. It is set only in bind, for questions with
     * options and a positive parent serial.
     */
    private JSONArray enableRules;
    private JSONArray requireRules;

    private TextView labelView;
    private Typeface labelTypeface;
    private View labelContainer;

    public BaseQuestionView(Context context) {
        super(context);

        init();
    }

    /**
     * The view is enabled if any non-empty rule value is "*", bare or quoted, or matches a string
     * in answers. With no match, including an empty rule array, the view is disabled. Example:
     * rules ["yes"] with answers ["no"] disable the view; with answers ["yes"] they enable it.
     */
    private void updateEnabled(JSONArray answers) {
        boolean enabled = false;

        for (int i = 0; !enabled && i < enableRules.length(); i++) {
            String checkValue = enableRules.optString(i);
            if (!TextUtils.isEmpty(checkValue)) {
                if (checkValue.equals("*") || checkValue.equals("\"*\"") || JsonArrayUtils.containsString(checkValue, answers)) {
                    enabled = true;
                }
            }
        }

        setEnabled(enabled);
    }

    /**
     * Required starts from the question's own flag and becomes true if any require rule matches in
     * the same way as the enable rules. The field is updated last, after the label.
     */
    private void updateLabel(JSONArray answers) {
        // update the require state
        boolean isRequire = question.isRequired();
        for (int i = 0; !isRequire && i < requireRules.length(); i++) {
            String checkValue = requireRules.optString(i);
            if (!TextUtils.isEmpty(checkValue)) {
                if (checkValue.equals("*") || checkValue.equals("\"*\"") || JsonArrayUtils.containsString(checkValue, answers)) {
                    isRequire = true;
                }
            }
        }
        // update the label
        if (labelView != null) {
            // The label is rebuilt from the title on every call, so the " *" marker is never
            // appended twice.
            String originalLabel = question.getTitle();

            if (isRequire && !TextUtils.isEmpty(originalLabel)) {
                originalLabel += " *";
            }

            labelView.setText(originalLabel);
        }
        // set the require variable
        this.required = isRequire;
    }


    /**
     * Setting the error state colors the label with the theme's feedback_error_color. Clearing it
     * resets the label to the platform text appearance and then restores the typeface captured
     * when the label was created.
     */
    @Override
    public void setErrorState(boolean state) {
        if (labelView == null) {
            return;
        }
        if (state) {
            labelView.setTextColor(Theme.getColorByName(getContext(), "feedback_error_color", true));
        } else {
            labelView.setTextAppearance(android.R.style.TextAppearance);
            labelView.setTypeface(labelTypeface);
        }
    }

    /**
     * Called by a field this view depends on. The answerChanged flag is not read here; only the
     * answers drive the rules.
     */
    @Override
    public void onAnswerChanged(boolean answerChanged, JSONArray answers) {
        setErrorState(false);

        // update the enabled rules
        updateEnabled(answers);
        //update label
        updateLabel(answers);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (labelView != null) {
            labelView.setEnabled(enabled);
        }
    }

    /**
     * Returns this view itself as the listener that other fields register with.
     */
    @Override
    public FeedbackChangeListener getFeedbackChangeListener() {
        return BaseQuestionView.this;
    }

    /**
     * Duplicates are found by equals against the still-live referents, so adding the same listener
     * twice keeps one entry. A new listener is called at once with answerChanged false and the
     * current session answer, so it starts in the matching state. Before bind the session is null
     * and no call is made.
     */
    @Override
    public void addChangeListener(FeedbackChangeListener listener) {
        // always check if the listener already exists
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<FeedbackChangeListener> changeListenerWeakReference = listeners.get(i);
            if (listener.equals(changeListenerWeakReference.get())) {
                return;
            }
        }

        listeners.add(new WeakReference<>(listener));
        // trigger right away
        if (session != null) {
            listener.onAnswerChanged(false, session.getAnswer());
        }
    }

    /**
     * Add the label
     */
    protected void addLabel() {
        // The label is created only for a non-empty title. Otherwise labelView stays null, and the
        // label updates and error-state changes do nothing.
        String originalLabel = question.getTitle();
        if (!TextUtils.isEmpty(originalLabel)) {
            //create the label view
            labelContainer = View.inflate(getContext(), LayoutIds.feedbackLabel, null);
            labelView = (TextView) labelContainer.findViewById(ResourceIds.feedbackLabel);
            // The typeface is saved so that setErrorState(false) can restore it.
            labelTypeface = labelView.getTypeface();
            if (required) {
                originalLabel = originalLabel + " *";
            }
            labelView.setText(originalLabel);

            addView(labelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public FeedbackQuestion getQuestion() {
        return question;
    }

    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray answers) {
        this.question = question;
        this.session = session;

        // The initial required state comes from the question, so addLabel shows the marker before
        // any rule runs.
        required = question.isRequired();

        JSONObject optionsJson = question.getOptionsJson();
        int parentSerial = this.question.getParentSerial();
        // has rules ?
        if (optionsJson != null && parentSerial > 0) {
            // If either key is missing or its value does not parse as a JSON array, the view is
            // hidden with GONE. In that case enableRules may already be set while requireRules is
            // not.
            try {
                enableRules = new JSONArray(optionsJson.getString("enable"));
                requireRules = new JSONArray(optionsJson.getString("require"));
            } catch (JSONException e) {
                setVisibility(GONE);
            }
        }

        // The label is added after required is set, so its marker reflects that state. Subclasses
        // inflate their content after this, so the label sits on top.
        addLabel();
    }

    @Override
    public boolean isValid() {
        return required && isEnabled();
    }

    protected void init() {
        // Vertical orientation stacks the label above the content that subclasses add.
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Passes the answer to every live listener except this view itself, which would otherwise
     * re-evaluate its own rules against its own answer.
     */
    public void notifyListeners(boolean answerChanged, JSONArray answers) {
        for (int i = 0; i < listeners.size(); i++) {
            FeedbackField.FeedbackChangeListener listener = listeners.get(i).get();
            // never notify this view itself
            if (listener != null && listener != BaseQuestionView.this) {
                listener.onAnswerChanged(answerChanged, answers);
            }
        }

    }

}
