/*
 * A horizontal rating scale of radio buttons whose view ids are the ratings 1 to total, with a
 * divider between neighbours and three grey labels underneath for low, medium and high. Because
 * each button's id is its rating, getRating returns the checked id and setRating checks by id, so
 * no lookup table is needed. The rating listener is attached to the group's checked-change
 * callback and is passed only the new id.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import app.config.SemanticsStrings;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

import com.selbero.azimov.model.ResourceUtils;

public class RadioRatingView extends RelativeLayout {

    /**
     * The radio group container
     */
    private final RadioGroup radioGroup;

    /**
     * The default constructor
     *
     * @param context the context
     * @param total   the total number of checks
     */
    public RadioRatingView(Context context, int total) {
        super(context, null);

        // Create the group
        radioGroup = new RadioGroup(context);
        // The group needs this id because all three labels are placed BELOW it by id inside the
        // RelativeLayout.
        radioGroup.setId(ResourceIds.ratingGroup);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER_VERTICAL);

        // Add padding
        int padding = AndroidUtils.dipToPixels(12);
        // Only the left and right sides are padded, which keeps the first and last buttons clear
        // of the edges.
        radioGroup.setPadding(padding, 0, padding, 0);

        // Create all
        for (int i = 1; i <= total; i++) {
            // Create a radio button
            RadioButton button = new RadioButton(context);
            // Each button's background is looked up by name from its position, so button 3 uses
            // the drawable named rating_scale_3.
            ResourceUtils.setBackground(button,
                    ResourceUtils.getDrawableByName(context, "rating_scale_" + i));
            button.setButtonDrawable(DrawableResIds.ratingButton);
            // The id is the rating itself, so the third button gets id 3; getRating and setRating
            // both depend on this.
            button.setId(i);

            // Add
            radioGroup.addView(button, new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT));

            // Add line
            if (i != total) {
                // Dividers go only between buttons, so 5 buttons get 4 lines. A zero width with
                // weight 1 makes the lines share the leftover width equally, which spreads the
                // buttons across the row.
                ImageView line = new ImageView(context);
                line.setBackgroundResource(DrawableResIds.ratingDivider);
                radioGroup.addView(line, new RadioGroup.LayoutParams(
                        0,
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
            }
        }

        // Add the group
        LayoutParams param = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The group fills the full width, so the labels' edge and centre rules line up with the
        // ends and middle of the scale.
        addView(radioGroup, param);

        AzimovTextView label1 = new AzimovTextView(context);
        label1.setText(SemanticsStrings.feedbackDegreeLabelLow());
        label1.setTextColor(Color.GRAY);
        label1.setGravity(Gravity.CENTER_HORIZONTAL);

        // Add the label
        LayoutParams labelParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParam.addRule(RelativeLayout.BELOW, ResourceIds.ratingGroup);
        // Low is pinned left, medium is centred and high is pinned right. All three stay under the
        // group whatever total is.
        labelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(label1, labelParam);

        AzimovTextView label2 = new AzimovTextView(context);
        label2.setText(SemanticsStrings.feedbackDegreeLabelMedium());
        label2.setTextColor(Color.GRAY);
        label2.setGravity(Gravity.CENTER_HORIZONTAL);

        // Add the label
        LayoutParams labelParam2 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParam2.addRule(RelativeLayout.BELOW, ResourceIds.ratingGroup);
        labelParam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(label2, labelParam2);

        AzimovTextView label3 = new AzimovTextView(context);
        label3.setText(SemanticsStrings.feedbackDegreeLabelHigh());
        label3.setTextColor(Color.GRAY);
        label3.setGravity(Gravity.CENTER_HORIZONTAL);

        // Add the label
        LayoutParams labelParam3 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParam3.addRule(RelativeLayout.BELOW, ResourceIds.ratingGroup);
        labelParam3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(label3, labelParam3);
    }

    /**
     * Get the rating
     *
     * @return the rating
     */
    public int getRating() {
        // Returns the checked button's id, which is the rating, or -1 when nothing is checked,
        // since that is RadioGroup's no-selection value.
        return radioGroup.getCheckedRadioButtonId();
    }

    /**
     * Set the rating change listener
     *
     * @param pListener the listener
     */
    public void setOnRatingChangeListener(final OnRatingChangeListener pListener) {
        // Replaces any earlier listener. The group's callback fires on every check change,
        // including changes made through setRating, not only on taps.
        radioGroup.setOnCheckedChangeListener(
                (group, checkId) -> notifyRatingChanged(pListener, group, checkId));
    }

    /**
     * Notify the rating has changed
     */
    private static void notifyRatingChanged(OnRatingChangeListener pListener, RadioGroup pGroup, int pId) {
        // The group argument is dropped; only the checked id is forwarded as the rating.
        pListener.onRatingChanged(pId);
    }

    /**
     * Set the rating
     *
     * @param pRating the rating
     */
    public void setRating(int pRating) {
        // Checks the button whose id equals pRating; passing -1 clears the selection, as
        // RadioGroup defines.
        radioGroup.check(pRating);
    }


    /**
     * The listener
     */
    public interface OnRatingChangeListener {
        /**
         * Receives the id of the newly checked button, which is the rating.
         */
        void onRatingChanged(int pRating);
    }
}
