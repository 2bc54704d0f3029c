/*
 * Builds a vertical feedback form for one question set and sends its answers through the sync
 * manager that Product exposes as device info. The constructor lays out an empty container and
 * content layout. setEvent or loadFeedback then reads the stored answer state, and
 * populateQuestions creates one field view per question through the create*Item helpers, registers
 * each in viewsById and links dependent questions to their parents. After that the notice and
 * submit controls are added. A submit click either validates locally and goes through
 * handleSubmit, login and confirmSubmit, or, with multi-set validation enabled, hands completion
 * to the host. submitFeedback then syncs and restores the buttons on the main thread.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ui.WeakAnswerViewList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import contracts.FeedbackField;
import common.ResultCallback;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data2.FeedbackAnswer;
import app.data2.FeedbackStore;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.LogUtil;

import toast.Analytics;
import toast.ToastBuilder;

import game.ActionType;
import game.GameManager;

import bus.EventBus;

import com.pritelor.core.model.Product;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.FeedbackSet;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.FeedbackSyncManager;

/**
 * Holds FeedbackFields, assigns their change listeners and handles the submit behavior.
 */
public class FeedbackViewGroup extends LinearLayout implements FeedbackField.FeedbackChangeListener {
    /**
     * Created fresh by each populateQuestions call, so every create*Item helper must run after it
     * and adds its field view here.
     */
    private LinearLayout questionsLayout;
    private FeedbackSet questionSet;
    private Button submitButton;
    private AzimovButton skipButton;
    /**
     * Set when an answer is already synchronised, either the blocking already-submitted case or
     * any loaded answer whose text is synchronised. It controls the required-notice legend and the
     * hiding of the submit button.
     */
    private boolean hasRequiredQuestions;
    private String eventId;
    private String userId;
    /**
     * Stored answer text for the current event and user, a JSON array string. The skip button sets
     * it to "[\"-1\"]", and submitFeedback and the result callbacks use that value to pick which
     * button shows progress.
     */
    private String answerState;
    private FragmentActivity activity;
    private LinearLayout contentLayout;
    /**
     * Guards loadFeedback so the form is built only once, and is reset only on the successful-sync
     * path so the form can be rebuilt.
     */
    private boolean loaded;
    private int surveyId;
    private DataObject event;
    /**
     * Maps a question serial number to its field view; validation and parent/child wiring look up
     * fields here, so questions whose view could not be built are absent.
     */
    private Map<Long, FeedbackField> viewsById = new HashMap<Long, FeedbackField>();
    /**
     * One FeedbackAnswer per question that got a form entry; in multi-set mode submitFeedback
     * replaces it with the host's collected answers before syncing.
     */
    private ArrayList<FeedbackAnswer> answers = new ArrayList<FeedbackAnswer>();
    private JSONObject config;
    private final WeakAnswerViewList host;
    /**
     * Set by the first complete answer set that needs a login in onAnswerChanged; nothing in this
     * class clears it, so later complete sets while logged out do not prompt again.
     */
    private boolean submitting;

    /**
     * Builds only the empty layout skeleton; no questions appear until setEvent or loadFeedback is
     * called.
     */
    public FeedbackViewGroup(FragmentActivity activity, WeakAnswerViewList host, JSONObject config) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.host = host;
        setOrientation(VERTICAL);
        resetLayout();
    }

    /**
     * The event is handed to the slider before bind only when it is an Event, so other DataObject
     * types bind without one.
     */
    private FeedbackField createSliderItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        SliderFeedbackView item = new SliderFeedbackView(activity);
        if(event instanceof Event) {
            item.setEvent((Event)event);
        }
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private FeedbackField createDropdownItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        SpinnerFeedbackView item = new SpinnerFeedbackView(getContext());
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    // can be overridden so that no "Submit" is displayed.
    protected void setSubmitButton(Button button) {
        // Default text for the submit button; a subclass overriding this hook can leave the button
        // without the label.
        button.setText(getResources().getString(StringRes.feedbackSubmit));
    }

    private void addSubmitButton() {
        // With no questions there is nothing to submit, so submitButton stays null and no buttons
        // are added.
        if (this.questionSet.getQuestions().size() <= 0) {
            return;
        }

        submitButton = new AzimovButton(this.activity, Typeface.DEFAULT_BOLD);
        submitButton.setBackgroundResource(DrawableResIds.submitButtonBackground);
        submitButton.setTextColor(ContextCompat.getColor(getContext(), ColorResIds.submitButtonTextColor));
        submitButton.setTextSize(16);
        setSubmitButton(submitButton);

        LinearLayout.LayoutParams buttonLayout = getChildLayoutParams();
        buttonLayout.gravity = Gravity.CENTER_HORIZONTAL;
        submitButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Clears focus from the text field found by its shared id before hiding the
                // keyboard, so pending text input is settled before validation reads the answers.
                for (int i = 0; i < questionsLayout.getChildCount(); i++) {
                    View editText = questionsLayout.findViewById(ResourceIds.editTextId);
                    if (editText != null) {
                        editText.clearFocus();
                    }
                }
                AndroidUtils.hideKeyboardFromToken(activity, v.getWindowToken());
                // In multi-set mode the host decides completion across all sets; otherwise this
                // group validates its own fields and submits.
                if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
                    updateHostCompletion();
                } else {
                    handleSubmit(validateAllAnswers());
                }
            }
        });
        // The skip button appears only when the stored answer text equals "[\"0\"]" and the config
        // enables it; the two buttons then share one row.
        if (this.answerState != null && this.answerState.equals("[\"0\"]") && AppConfig.isFeedbackEnableDidNotAttendButton()) {
            LinearLayout buttons = new LinearLayout(this.activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);

            // button layout sharing the row equally
            LinearLayout.LayoutParams messageAttendeesLayout = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);

            this.skipButton = new AzimovButton(this.activity, Typeface.DEFAULT_BOLD );
            this.skipButton.setText(StringRes.feedbackSkip);
            this.skipButton.setBackgroundResource(DrawableResIds.submitButtonBackground);
            this.skipButton.setTextColor(ContextCompat.getColor(getContext(), ColorResIds.submitButtonTextColor));
            this.skipButton.setTextSize(16);
            this.skipButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // Saves a not-applicable answer for this survey with serial -1, and sets
                    // answerState to "[\"-1\"]" first so submitFeedback skips the yes answer and
                    // uses the skip button for progress text.
                    FeedbackAnswer skipAnswer = new FeedbackAnswer(FeedbackViewGroup.this.eventId, FeedbackViewGroup.this.userId, FeedbackViewGroup.this.surveyId, -1l);
                    FeedbackViewGroup.this.answerState = "[\"-1\"]";
                    skipAnswer.setNotApplicable();
                    skipAnswer.save();
                    FeedbackViewGroup.this.submitFeedback();
                    EventBus.post(new FeedbackStore.SyncMarker());
                }
            });
            buttons.addView(this.skipButton, messageAttendeesLayout);
            buttons.addView(this.submitButton, messageAttendeesLayout);
            this.contentLayout.addView(buttons, buttonLayout);
        } else {
            this.contentLayout.addView(this.submitButton, buttonLayout);
        }

        // hide the submit button for required feedback when sync isn't possible
        if (isRequired() && !Product.getInstance().getDeviceInfo().isSyncPossible()) {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other helpers, this one attaches its change listener before binding and adds the
     * view without the 8dp-margin layout params.
     */
    private FeedbackField createDescriptionItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answer) {
        TextInputView descriptionView = new TextInputView(activity);
        descriptionView.addChangeListener(this);
        descriptionView.bind(feedbackQuestion, feedbackAnswer, answer);
        questionsLayout.addView(descriptionView);
        return descriptionView;
    }

    private FeedbackField createYesNoItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        RadioQuestionView item = new RadioQuestionView(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private void clearPendingFeedback() {
        // Avoid clearing feedback if feedback sync is disabled
        if(!Product.getInstance().getDeviceInfo().isFeatureEnabled()) {
            return;
        }
        if(AttendeeService.getInstance().isAuthenticated()) {
            // Synchronize all pending feedback
            Product.getInstance().getDeviceInfo().sync(null);
            EventBus.post(new FeedbackStore.QueryMarker());
        }
    }

    /**
     * Returns false if any field reports isValid true while not answered, and puts each such field
     * into its error state, so all offending fields are marked, not only the first.
     */
    private boolean validateViews(Map<Long, FeedbackField> items) {
        boolean result = true;
        for (FeedbackField field : items.values()) {
            if (field.isValid() && !field.isAnswered()) {
                result = false;
                field.setErrorState(true);
            }
        }
        return result;
    }

    /**
     * Removes every child, including old question and button views, and creates a fresh content
     * layout; anything added to the previous content layout is detached with it.
     */
    private void resetLayout() {
        this.removeAllViews();
        LinearLayout layoutContainer = new LinearLayout(getContext());
        layoutContainer.setId(ResourceIds.layoutContainerId);
        this.addView(layoutContainer);
        this.contentLayout = new LinearLayout(getContext());
        this.contentLayout.setId(ResourceIds.contentLayoutId);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.contentLayout);
    }

    private void submitFeedback() {
        // A yes answer with set and serial -1 is saved only when there is no stored state or it is
        // "[\"0\"]"; the skip path has already changed the state to "[\"-1\"]", so skipping saves
        // no yes answer.
        if (this.answerState == null || this.answerState.equals("[\"0\"]")) {
            FeedbackAnswer yesAnswer = new FeedbackAnswer(eventId, userId, -1, -1l);
            yesAnswer.setYes();
            yesAnswer.save();
            EventBus.post(new FeedbackStore.SyncMarker());
        }
        // Picks the skip button when the skip path set the state, else the submit button, and
        // disables it to block repeated taps until the callback runs.
        Button pressedButton = (this.answerState != null && this.answerState.equals("[\"-1\"]")) ? this.skipButton : this.submitButton;
        pressedButton.setEnabled(false);
        pressedButton.setText(StringRes.feedbackSubmitting);
        if (AppConfig.isActionsFeedbackActionEnabled()) {
            GameManager.getInstance().trackWithItem(ActionType.ADD_FEEDBACK, event);
        }
        final FeedbackSyncManager syncManager = Product.getInstance().getDeviceInfo();
        if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
            answers = host.collectAnswers();
        }
        // The sync manager is prepared in this order: this event and survey are passed in, the
        // answer list is set and the running flag is cleared before sync starts.
        syncManager.onSyncFailed(eventId);
        syncManager.onItemSynced(surveyId);
        syncManager.setFeedbacks(answers);
        syncManager.setRunning(false);
        // The callback may arrive off the main thread, so both branches post their view work with
        // runOnMainThread.
        syncManager.sync(new ResultCallback() {
            @Override
            public void onResult(final Boolean result) {
                if (result) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = null;
                            // A configured submitted_confirmation_text overrides the default
                            // message; a missing or empty value falls back, for example "" leads
                            // to feedbackSubmitSuccessBody.
                            if (config != null) {
                                message = config.optString("submitted_confirmation_text");
                                // if it's empty, we want the default
                                if (TextUtils.isEmpty(message)) {
                                    message = null;
                                }
                            }
                            if (message == null) {
                                message = SemanticsStrings.feedbackSubmitSuccessBody();
                            }
                            // forView may return null, so a plain builder is used as fallback to
                            // still show the toast.
                            ToastBuilder builder = Analytics.forView(FeedbackViewGroup.this);
                            if (builder == null) {
                                builder = Analytics.builder();
                            }
                            builder
                                    .setMessage(message)
                                    .setDuration(ToastBuilder.ToastDuration.SHORT)
                                    .show();
                            if (activity != null && !activity.isFinishing()) {
                                // When sync is no longer possible the answered form is torn down
                                // and rebuilt; clearing loaded is required or the loadFeedback
                                // guard would return at once.
                                if (!syncManager.isSyncPossible()) {
                                    FeedbackViewGroup.this.submitButton.setVisibility(View.GONE);
                                    questionsLayout.setVisibility(View.GONE);
                                    // remove all of our fields
                                    resetLayout();
                                    // reset loaded state and reload the feedback
                                    loaded = false;
                                    // Rebuilds using the event version as event id and the type
                                    // code as user id, the same values setEvent passes.
                                    loadFeedback(Long.toString(event.getVersion()), event.getTypeCode(), surveyId);
                                } else {
                                    // Otherwise the submit button is re-enabled with its normal
                                    // label so the user can submit again.
                                    FeedbackViewGroup.this.submitButton.setEnabled(true);
                                    FeedbackViewGroup.this.submitButton.setText(StringRes.feedbackSubmit);
                                }
                                if(skipButton != null){
                                    skipButton.setVisibility(View.GONE);
                                }
                            }
                            EventBus.post(new FeedbackSyncManager.Callback());
                        }
                    });
                } else {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() { // we want to avoid showing an error toast if we won't try to sync feedback anyway
                            // The error toast is suppressed while the sync manager reports it is
                            // still running.
                            if (!Product.getInstance().getDeviceInfo().isRunning()) {
                                String message = SemanticsStrings.feedbackFavsSyncErrorMessage();
                                ToastBuilder builder = Analytics.forView(FeedbackViewGroup.this);
                                if (builder == null) {
                                    builder = Analytics.builder();
                                }
                                builder.setMessage(message)
                                        .setDuration(ToastBuilder.ToastDuration.SHORT)
                                        .show();
                            }
                            if (activity != null && !activity.isFinishing()) {
                                Button pressedButton;
                                // Restores the label of whichever button started the submit and
                                // re-enables it, using the same answerState rule as
                                // submitFeedback.
                                if (answerState != null && answerState.equals("[\"-1\"]")) {
                                    pressedButton = skipButton;
                                    pressedButton.setText(StringRes.feedbackSkip);
                                } else {
                                    pressedButton = submitButton;
                                    pressedButton.setText(StringRes.feedbackSubmit);
                                }
                                pressedButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    private void confirmSubmit() {
        // When device info reports cancelled, the user must confirm in a dialog first; otherwise
        // submission starts at once.
        if(Product.getInstance().getDeviceInfo().isCancelled()) {
            showConfirmDialog();
        } else {
            submitFeedback();
        }
    }

    private void showConfirmDialog() {
        new AlertDialog.Builder(this.activity)
                .setTitle(StringRes.submitConfirmTitle)
                .setMessage(StringRes.submitConfirmMessage)
                .setNegativeButton(StringRes.cancelButton, null)
                .setPositiveButton(StringRes.confirmButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitFeedback();
                    }
                })
                .create().show();
    }

    private FeedbackField createButtonItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        InfoFeedbackView item = new InfoFeedbackView(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        // Added with plain match-parent width, without the 8dp side margins from
        // getChildLayoutParams.
        questionsLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return item;
    }

    private FeedbackField createEventLinkItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answer) {
        Cursor eventTypeCursor = null;
        // only if we have an event we can get the event types
        if (event instanceof Event) {
            // Event types are queried only for an Event; for any other DataObject the cursor stays
            // null and no view is built.
            eventTypeCursor = ((Event)event).getEventTypes(getContext()).loadInBackground();
        }
        // make sure that we have a cursor
        if(eventTypeCursor == null || eventTypeCursor.getCount() == 0) {
            // close the cursor, just in case
            if (eventTypeCursor != null) {
                // An empty cursor is closed here, while a non-empty one is handed to the view via
                // setCursor, which then holds it.
                eventTypeCursor.close();
            }
            // Returning null makes buildViewForAnswer skip registration, so this question is
            // neither validated nor wired to dependents.
            return null;
        }
        IndexRatingFeedbackView item = new IndexRatingFeedbackView(activity);
        item.setCursor(eventTypeCursor);
        item.bind(feedbackQuestion, feedbackAnswer, answer);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private FeedbackField createMultiItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        MultiChoiceFeedbackView item = new MultiChoiceFeedbackView(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private FeedbackField createNumberItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        ScaleRatingFeedbackView item = new ScaleRatingFeedbackView(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private void addNoticeText() {
        // Added to this group itself after the content layout, so the legend appears below the
        // questions and buttons.
        if(AppConfig.isFeedbackShowRequiredLegend()) {
            TextView textView = new AzimovTextView(activity);
            textView.setText(SemanticsStrings.feedbackRequiredLegend());
            // Only a 5dp left padding is applied; the text uses the shared 8dp-margin child
            // params.
            textView.setPadding(AndroidUtils.dipToPixels(5), 0, 0, 0);
            addView(textView, getChildLayoutParams());
        }
    }

    private FeedbackField createRatingItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        ScaleRatingFeedbackView2 item = new ScaleRatingFeedbackView2(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    private FeedbackField createSingleItem(FeedbackAnswer feedbackAnswer, FeedbackQuestion feedbackQuestion, JSONArray answers) {
        ChoiceFeedbackView item = new ChoiceFeedbackView(activity);
        item.bind(feedbackQuestion, feedbackAnswer, answers);
        item.addChangeListener(this);
        questionsLayout.addView(item, getChildLayoutParams());
        return item;
    }

    protected boolean isRequired() {
        // Reflects the synchronised-answer flag set in populateQuestions, not a per-question
        // required setting.
        return this.hasRequiredQuestions;
    }

    /**
     * The event is stored before loading so that slider and event-link fields built during
     * population can read it.
     */
    public void setEvent(DataObject event, int surveyId) {
        this.event = event;
        // load feedback for this event and user
        loadFeedback(Long.toString(event.getVersion()), this.event.getTypeCode(), surveyId);
    }

    /**
     * Populate our list of questions and layout parameters
     * @param eventId - used to identify the event this feedback is for
     * @param surveyId - used to identify the question set
     */
    public void loadFeedback(String eventId, String userId, int surveyId) {
        // avoid reloading once we've been through this flow
        if(loaded) { return; }
        // These fields must be set before populateQuestions, which builds each FeedbackAnswer from
        // eventId, userId and the set id.
        this.eventId = eventId;
        this.userId=  userId;
        // The stored answer state is read before the buttons are built, because addSubmitButton
        // uses it to decide whether the skip button appears.
        this.answerState = FeedbackStore.getAnswerText(eventId, userId);
        this.surveyId = surveyId;
        questionSet = new FeedbackSet(surveyId);
        populateQuestions();
        // The legend is added at most once, on the first required question, and only when no
        // synchronised answer was found or device info is not blocking.
        if ((!this.hasRequiredQuestions || !Product.getInstance().getDeviceInfo().isBlocking())) {
            for (FeedbackQuestion question : this.questionSet.getQuestions()) {
                if (question.isRequired()) {
                    addNoticeText();
                    break;
                }
            }
        }
        if (shouldShowSubmit()) {
            addSubmitButton();
        }
        loaded = true;
    }

    protected boolean shouldShowSubmit() {
        // Shown when the feature is disabled, the set has a description question, or config forces
        // it; a nonzero hide_submit_btn in config overrides all of these, for example
        // hide_submit_btn 1 gives false.
        boolean showSubmit = !Product.getInstance().getDeviceInfo().isFeatureEnabled() || (this.questionSet.hasDescriptionQuestion() || AppConfig.isFeedbackShowSubmitButton());
        if (this.config != null && (this.config.optInt("hide_submit_btn", 0) != 0)) {
            showSubmit = false;
        }
        return showSubmit;
    }

    public void handleSubmit(boolean isValidSet) {
        // Checks run in order: invalid set, then network, then login; only the first failing check
        // acts.
        if (!isValidSet) {
            ToastBuilder builder = Analytics.forView(this);
            builder
                    .setMessage(SemanticsStrings.feedbackRequiredAlertMessage())
                    .setDuration(ToastBuilder.ToastDuration.SHORT)
                    .show();
        } else if (!ApiSupport.isNetworkAvailable()) {
            ToastBuilder builder = Analytics.forView(this);
            // With no network the message shown is the feedbackLoginRequired string, and nothing
            // is submitted.
            builder.setMessage(StringRes.feedbackLoginRequired)
                    .setDuration(ToastBuilder.ToastDuration.SHORT)
                    .show();
            return;
        } else if(!AttendeeService.getInstance().isAuthenticated()) {
            // On login success the confirm step is posted to the main thread since it may show a
            // dialog or touch views; unknown and failed results do nothing.
            AttendeeService.getInstance().requireLogin(activity, new AttendeeService.SyncCallback() {
                @Override public void onSuccess(boolean finish) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override public void run() {
                            confirmSubmit();
                        }
                    });
                }

                @Override public void onUnknownResult() {
                }

                @Override public void onFailure() {

                }
            });
        } else {
            confirmSubmit();
        }
    }

    public boolean validateAllAnswers() {
        // Checks every registered field in viewsById, so questions without a built view are never
        // validated.
        return validateViews(viewsById);
    }

    public void updateHostCompletion() {
        // Passes this group to the host, which applies the multi-set completion rules.
        host.updateCompletion(this);
    }

    @Override
    public void onAnswerChanged(boolean isCompleteSet, JSONArray jArray) {
        // Only a complete answer set triggers anything; partial changes are ignored here.
        if(isCompleteSet) {
            if(AttendeeService.getInstance().isAuthenticated() ) {
                clearPendingFeedback();
            } else {
                // we may end up having many calls here, so we disable more requests if we're submitting
                if (submitting) { return; }
                submitting = true;
                AttendeeService.getInstance().requireLogin(activity, new AttendeeService.SyncCallback() {
                    @Override public void onSuccess(boolean finish) {
                        clearPendingFeedback();
                    }

                    @Override public void onUnknownResult() {

                    }

                    @Override public void onFailure() {

                    }
                });
            }
        }
    }

    // used for syncing
    public ArrayList<FeedbackAnswer> getAnswers() {
        return this.answers;
    }

    protected LinearLayout.LayoutParams getChildLayoutParams() {
        // FILL_PARENT width with wrap-content height; every call returns a new object, so callers
        // can change gravity without affecting others.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // apply horizontal margins
        int rightMargin = AndroidUtils.dipToPixels(8);
        // The 8dp value is added to both the left and right margins, so each side gets 8dp; top
        // and bottom keep their defaults.
        params.setMargins(params.leftMargin + rightMargin, params.topMargin,
                params.rightMargin + rightMargin, params.bottomMargin);
        return params;
    }

    protected void populateQuestions() {
        questionsLayout = new LinearLayout(activity);
        questionsLayout.setOrientation(VERTICAL);
        // Collects parsed stored answers by question serial so dependent questions can be seeded
        // with their parent's answer after all views exist.
        Map<Long, JSONArray> parentAnswers = new HashMap<Long, JSONArray>();
        for (FeedbackQuestion question : this.questionSet.getQuestions()) {
            FeedbackAnswer answer = new FeedbackAnswer(this.eventId, this.userId, this.questionSet.getSetId(), question.getSerialNumber());
            // An already synchronised answer on a blocking device replaces the form with an
            // already-submitted notice and stops the loop, so later questions get no views.
            if (answer.isSynchronised() && Product.getInstance().getDeviceInfo().isBlocking()) {
                // show that we've already submitted
                View feedbackNotice  = View.inflate(this.activity, LayoutIds.feedbackNoticeLayout, null);
                ((TextView)feedbackNotice.findViewById(ResourceIds.noticeTextId)).setText(StringRes.feedbackAlreadySubmitted);
                questionsLayout.addView(feedbackNotice, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                this.hasRequiredQuestions = true;
                break;
            } else {
                // The answer is recorded before its view is built, so it is part of the sync list
                // even when no view can be built for its type.
                this.answers.add(answer);
                JSONArray answers = new JSONArray();
                String answerText = answer.loadAnswerText();
                if (!TextUtils.isEmpty(answerText)) {
                    try {
                        // Stored text that is not valid JSON is logged and the question binds with
                        // an empty array; only parsed answers go into parentAnswers.
                        answers = new JSONArray(answerText);
                        parentAnswers.put(question.getSerialNumber(), answers);
                    } catch (JSONException ignore) {
                        LogUtil.logDebug("FeedbackViewGroup", ignore.getMessage());
                    }
                    // Checked only when stored text exists, so an answer with no saved text never
                    // sets the flag.
                    this.hasRequiredQuestions |= answer.isSynchronised();
                }
                // The subclass hook runs after each question, not once after the loop, so it sees
                // the container grow question by question.
                buildViewForAnswer(question, answer, answers);
                // Allow subclasses to add more views
                onQuestionsAdded(questionsLayout);
            }
        }
        // Process question dependencies which occur when parent_serial is set
        for (FeedbackQuestion question : this.questionSet.getQuestions()) {
            // A parent serial above zero marks a dependent question; its parent view must already
            // be registered, which is why this runs in a second pass.
            if (question != null && question.getParentSerial() > 0) {
                // Find parent field and dependent
                FeedbackField parentField = viewsById.get(Long.valueOf(question.getParentSerial()));
                if (parentField != null) {
                    FeedbackField questionField = viewsById.get(question.getSerialNumber());
                    // The dependent listens to its parent's changes and is primed with the
                    // parent's stored answer, which is null when the parent had none, with
                    // isCompleteSet false.
                    parentField.addChangeListener(questionField.getFeedbackChangeListener());
                    JSONArray parentAnswer = parentAnswers.get(Long.valueOf(question.getParentSerial()));
                    questionField.getFeedbackChangeListener().onAnswerChanged(false, parentAnswer);
                }
            }
        }
        // The questions are added to the content layout only after all views and dependencies
        // exist, and before the submit button, which goes below them.
        this.contentLayout.addView(questionsLayout, getChildLayoutParams());
    }

    private void buildViewForAnswer(
            final FeedbackQuestion question,
            final FeedbackAnswer answer,
            final JSONArray answers
    ) {
        FeedbackField item = null;
        // A null type or any type without a case builds no view, so the question gets neither
        // validation nor dependency wiring.
        FeedbackQuestion.QuestionType type = question.getType3();
        if (type != null) {
            switch(type) {
                case NUMBER:
                    // NUMBER questions use the newer scale-rating view when the config flag is
                    // set, else the older number view.
                    if (AppConfig.isFeedbackUseScaleRating()) {
                        item = createRatingItem(answer, question, answers);
                    } else {
                        item = createNumberItem(answer, question, answers);
                    }
                    break;
                case DESCRIPTION:
                    item = createDescriptionItem(answer, question, answers);
                    break;
                case YESNO:
                    item = createYesNoItem(answer, question, answers);
                    break;
                case SLIDER:
                    item = createSliderItem(answer, question, answers);
                    break;
                case SINGLE:
                    item = createSingleItem(answer, question, answers);
                    break;
                case MULTI:
                    item = createMultiItem(answer, question, answers);
                    break;
                case EVENT_TYPE_LINK:
                    item = createEventLinkItem(answer, question, answers);
                    break;
                case BUTTON:
                    item = createButtonItem(answer, question, answers);
                    break;
                case DROPDOWN:
                    item = createDropdownItem(answer, question, answers);
                    break;
                default:
                    break;
            }
        }
        if (item != null) {
            // Only built views are registered, keyed by serial, so a later question with the same
            // serial replaces the earlier entry.
            viewsById.put(question.getSerialNumber(), item);
        }
    }

    protected void onQuestionsAdded(ViewGroup container) {

    }
}
