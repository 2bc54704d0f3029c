package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.data2.FeedbackAnswer;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ViewUtil;

import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.Theme;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Info row that counts as answered once tapped. A tap stores [1] in the session, and the row then
 * shows the submitted message if the options give one.
 */
public class InfoFeedbackView extends BaseQuestionView {

    /**
     * Default constructor
     * @param context the context
     */
    public InfoFeedbackView(Context context) {
        super(context);
    }

    /**
     * Displays the submitted icon and message
     * @param view the root view
     * @param optionsJson the options
     */
    private void showSubmittedMessage(View view, JSONObject optionsJson) {
        // Try and get the text to display
        String message = optionsJson.optString("submitted_message");
        // Without a submitted_message the row keeps its title and its listener, so every tap saves
        // again.
        if (!TextUtils.isEmpty(message)) {
            // Replace title
            ((TextView) view.findViewById(ResourceIds.rowTitle)).setText(message);

            // Get the icon
            String icon = optionsJson.optString("submitted_android_icon", "ic_tick");

            // Get the icon
            ((ImageView) view.findViewById(ResourceIds.rowIcon)).setImageDrawable(
                    Theme.DrawableBuilder.of(getContext())
                            .setDefaultResource(DrawableResIds.submittedIcon)
                            .addKey(icon)
                            .build());

            // Disable click interaction
            view.setEnabled(false);
            view.setOnClickListener(null);
            // This must follow setOnClickListener, because that call marks the view clickable
            // again even when given null.
            view.setClickable(false);
        }
    }

    /**
     * Override the label - already done inline
     */
    @Override
    protected void addLabel() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnswered() {
        JSONArray answer = session.getAnswer();
        // The tap stores the number 1, which optString reads back as "1".
        return answer != null && "1".equals(answer.optString(0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray response) {
        // super.bind sets this.question and this.session, which are used below.
        super.bind(question, session, response);

        // Get the options
        final JSONObject optionsJson = this.question.getOptionsJson();

        // Inflate a row
        View rowView = ViewUtil.RowBuilder.create(getContext(), this.question.getTitle())
                .setIcon(Theme.DrawableBuilder.of(getContext())
                        .setDefaultResource(DrawableResIds.infoIcon)
                        .addKey(optionsJson.optString("android_icon", "ic_info"))
                        .build())
                .setLayoutResId(LayoutIds.infoRow)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save the answer
                        JSONArray answer = new JSONArray();
                        // The answer is always exactly [1]; isAnswered checks for that value.
                        answer.put(1);

                        // Save it
                        InfoFeedbackView.this.session.setAnswer(answer);
                        InfoFeedbackView.this.session.save();

                        // Notify listeners
                        notifyListeners(true, InfoFeedbackView.this.session.getAnswer());

                        // Show the icon
                        showSubmittedMessage(view, optionsJson);
                    }
                })
                .build();

        // Hide the details view as we don't need it
        rowView.findViewById(ResourceIds.rowDetails).setVisibility(GONE);

        // Hide the accessory view too
        rowView.findViewById(ResourceIds.rowAccessory).setVisibility(GONE);

        // If we've got an answer already - show the submitted icon
        if (response != null && response.length() > 0) {
            // Any non-empty stored response shows the submitted state when the view is bound
            // again.
            showSubmittedMessage(rowView, optionsJson);
        }

        // Add it
        addView(rowView);
    }
}
