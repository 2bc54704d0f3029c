package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data2.FeedbackAnswer;
import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.JsonArrayUtils;
import app.util.MathUtil;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Slider used to provide input within a range. Values are either steps or
 * text values if the user provided a mapping of values to names.
 */
public class SliderFeedbackView extends BaseQuestionView implements AzimovLinearLayout.SizeChangedListener {

    // The minimum value.
    private double minValue = 0;

    // The maximum value.
    private double maxValue = 0;

    // The jump step - defaults to 0.25.
    private double step = 0.25;

    // The seek bar.
    private SeekBar seekBar;

    // The labels.
    private SparseArray<String> labels = new SparseArray<>();

    // The keys.
    private SparseArray<String> keys = new SparseArray<>();
    private TextView valueLabel;

    // Whether we should use labels or values.
    private boolean useLabels;

    // The event (used if time range)
    private Event event;

    // Whether we should use keys.
    private boolean hasKeys;

    // The graduation resolution - defaults to 0.05.
    private double scale = 0.05;

    public SliderFeedbackView(Context context) {
        super(context);
    }

    /**
     * With labels, the value is truncated to an int and looked up; a missing or empty label leaves
     * the previous text. Otherwise the value is shown with two decimals in the default locale.
     */
    private void showValue(TextView valueLabel, double value) {

        // Get whether we should show a label or the value.
        final String v;
        if (this.useLabels) {
            v = this.labels.get((int) value);
        } else {
            v = String.format("%.2f", value);
        }

        if (!TextUtils.isEmpty(v)) {
            valueLabel.setText(v);
        }
    }


    /**
     * Shows the parsed value as given, then clamps it to minValue..maxValue and sets progress to
     * (value - minValue) / scale, truncated. For example, labels mode with minValue 1 and value 3
     * gives progress 2. A string that doesn't parse changes nothing.
     */
    private void setProgressFrom(SeekBar seekBar, TextView valueLabel, String valueStr, double scale) {
        // Get the value.
        final Double value = MathUtil.parseDouble(valueStr, null);
        if (value != null) {
            // Show the value.
            showValue(valueLabel, value);

            // The value.
            double pValue = value;
            // Check we're in range.
            final double min = this.minValue;
            final double max = this.maxValue;

            if (pValue > max) {
                pValue = max;
            } else if (pValue < min) {
                pValue = min;
            }

            // Set the progress on the seek bar.
            seekBar.setProgress((int) ((pValue - this.minValue) / scale));
        }
    }

    /**
     * Snaps the value to one of the jump values of the slider.
     *
     * @param progress The progress of the bar.
     * @return The snapped value.
     */
    private double snapValue(int progress) {

        // The target value for this progress.
        final double target = this.minValue + progress * this.scale;
        // target is minValue + progress * scale. With minValue 0, scale 0.05, step 0.25 and
        // progress 7, target is 0.35, the loop stops at 0.5, and the nearer lower step 0.25 is
        // returned; ties keep the upper step. step must be above zero or the loop never ends.
        double value = this.minValue;

        // First round to scale
        while (value < target) {
            // One step at a time
            value = value + this.step;
        }

        // Now if we are in range we need to snap to the closest value.
        if (value > (this.minValue + seekBar.getMax() * this.scale)) {
            // Past the value of the last progress position, so go back one step.
            value = value - this.step;
        }
        // Scale and subtract one step from current so that we can choose our value;
        else {
            // Never snaps below minValue.
            double prevStep = Math.max(this.minValue, (value - this.step));
            double prevDiff = (target - prevStep);
            double nextDiff = (value - target);
            if (!(prevDiff >= nextDiff)) {
                value = prevStep;
            }
        }
        return value;
    }

    // =======================
    // SizeChangedListener
    // =======================

    @Override
    public void onSizeChanged() {
        final RelativeLayout notchLayout = findViewById(ResourceIds.sliderNotches);
        final RelativeLayout labelLayout = findViewById(ResourceIds.sliderMarkers);

        // Notches and labels are built only once. Later size changes leave them as they are.
        if (notchLayout.getChildCount() == 0) {
            // Posted so the seek bar and thumb have been measured before widths are read.
            notchLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The thumb.
                    final int thumbWidth = ResourceUtils.getSeekBarThumbWidth(getContext(), seekBar);
                    final int halfThumbWidth = thumbWidth / 2;
                    // Set some padding on the layout.
                    notchLayout.setPadding(halfThumbWidth, 0, halfThumbWidth, 0);

                    final int barWidth = seekBar.getMeasuredWidth();
                    final int max = seekBar.getMax();
                    // Usable track width spread over max. A 500 px bar with a 40 px thumb and max
                    // 20 gives 23 px per position.
                    final double nPixelsPerProgress = ((double) barWidth - (double) thumbWidth) / (double) max;
                    // Positions per step. With labels both are 1, so every position gets a tall
                    // notch and a label.
                    final double displayEvery = SliderFeedbackView.this.step / SliderFeedbackView.this.scale;

                    // The color.
                    Integer color = Theme.ColorBuilder.of(getContext()).setDefaultResource(ColorResIds.notchColor).resolveColorOrDefault();

                    for (int i = 0; i <= max; i++) {
                        final View notch = new View(getContext());

                        if (color != null) {
                            notch.setBackgroundColor(color);
                        }

                        // Get the notch height - regular or longer.
                        final int notchHeight = (i % displayEvery) == 0 ? AndroidUtils.dipToPixels(5) : 1;

                        // Create the params.
                        final RelativeLayout.LayoutParams notchParams = new RelativeLayout.LayoutParams(1, notchHeight);

                        // x Offset is either half for the start marker, the max width - half the thumb width, or none
                        final int xOffset;
                        // The first notch is shifted right by half a thumb and the last one left
                        // by half a thumb.
                        if (i == 0) {
                            xOffset = halfThumbWidth;
                        } else if (i == max) {
                            xOffset = -thumbWidth / 2;
                        } else {
                            xOffset = 0;
                        }
                        // Offset.
                        notchParams.setMargins(xOffset + (int) ((double) i * nPixelsPerProgress), 0, 0, 0);

                        // Add it.
                        notchLayout.addView(notch, notchParams);
                    }

                    // Now the labels.
                    // value of the previous label drawn. We don't want to draw labels onto themselves.
                    int previousLabelEnd = -1;

                    for (int i = 0; i <= max; i++) {


                        // Check if we are to place the notch.
                        if ((i % displayEvery) == 0) {

                            final String value;
                            // Get the label.
                            TextView labelView = new AzimovTextView(getContext());

                            if (color != null) {
                                labelView.setTextColor(color);
                            }

                            // Apply the themed text size.
                            labelView.setTextSize(Theme.getDimenWithDefault("feedback_slider_notches_text_size", DimenIds.notchTextSize));
                            if (useLabels) {
                                // The snapped (decimal) converted to a (round) int value.
                                final int snappedValue = (int) snapValue(i);
                                // In labels mode the position is snapped first, and the label key
                                // is its int part.
                                value = labels.get(snappedValue);

                            } else {
                                value = String.valueOf(minValue + (double) i * SliderFeedbackView.this.scale);
                            }

                            // null values should be skipped.
                            if (value == null) {
                                // Positions without a label get no text.
                                continue;
                            }

                            labelView.setText(value);

                            // Get the text width.
                            final float textWidth = labelView.getPaint().measureText(value);

                            // Create the label params.
                            final RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            final int xOffset;

                            // The last label ends at the thumb centre, the first starts at 0, and
                            // the others are centred on their position.
                            if (i == max) {
                                // put the label at the end.
                                final int xTextOffset = (int) ((halfThumbWidth + ((i * nPixelsPerProgress))) - textWidth);
                                xOffset = xTextOffset;
                            } else if (i <= 0) {
                                // Start at 0.
                                xOffset = 0;
                            } else {
                                // put the label around half of the string to the left.
                                xOffset = (int) (halfThumbWidth + ((i * nPixelsPerProgress)) - (textWidth / 2));
                            }

                            // Check if we can draw the label.
                            if (xOffset > previousLabelEnd) {
                                // show the label.
                                labelParams.setMargins(xOffset, 0, 0, 0);

                                // A label that would start at or before the previous label's end
                                // is dropped, so earlier labels win when crowded.
                                labelLayout.addView(labelView, labelParams);
                                // Update the previous label end.
                                previousLabelEnd = (int) (xOffset + textWidth);
                            }
                        }
                    }

                }

            });

        }
    }

    // =======================
    // BaseQuestionView
    // =======================

    @Override
    public boolean isAnswered() {
        // SeekBar progress is never negative, so this always reports answered. bind also stores a
        // default answer when none is saved.
        return seekBar.getProgress() > -1;
    }

    @Override
    public void bind(FeedbackQuestion question, FeedbackAnswer session, JSONArray answers) {
        super.bind(question, session, answers);

        // a slider view.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutIds.sliderLayout, this);

        this.valueLabel = (TextView) findViewById(ResourceIds.sliderValueLabel);
        this.seekBar = (SeekBar) findViewById(ResourceIds.sliderSeekBar);

        // set options.
        JSONObject options = question.getOptionsJson();

        // Get the min value.
        final int min = options.optInt("min");

        // optInt gives 0 when absent, so a zero or negative min or max keeps the current 0.
        if (min > 0) {
            this.minValue = min;
        }


        // Get the max value.
        final int max = options.optInt("max");

        if (max > 0) {
            this.maxValue = max;
        }


        // Check if we have a time range
        final Integer timeRange = options.optInt("time_range");

        // Needs setEvent before bind. Runs before choices and resolution are read, so it uses step
        // 0.25 and scale 0.05. For example, a 90-minute event gives 15-minute blocks, 6 of them.
        if (timeRange == 1) {
            if (this.event != null) {
                // Get the duration
                final long durationMillis = this.event.getDurationMillis();
                // Get the duration in minutes
                final int durationMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationMillis);
                // Get the number of blocks.
                int nBlocks = durationMinutes / (int) (this.step * 60);
                // Get the number of notches per block.
                int notchesPerBlock = (int) (this.step / this.scale);

                // At least one block's worth of notches, even for a short event.
                int nNotches = (int) Math.max(this.step/this.scale, nBlocks * notchesPerBlock);

                minValue = 0;
                maxValue = nNotches;

            }
        }

        // The choices.
        JSONArray choices = options.optJSONArray("choices");

        // Load the choices
        for (int i = 0; choices != null && i < choices.length(); i++) {
            // Each entry must be an object with name and key. Labels and keys are indexed from
            // minValue up, so minValue 1 and three choices give 1, 2 and 3.
            JSONObject value = choices.optJSONObject(i);
            String name = value.optString("name");
            String key = value.optString("key");

            labels.put((int) (i + minValue), name);
            keys.put((int) (i + minValue), key);
        }


        if (choices != null) {
            // See if we have labels.
            if (labels.size() > 0 && labels.size() == choices.length()) {

                // One position per choice.
                this.useLabels = true;
                this.scale = 1;
                this.step = 1;
            }

            this.hasKeys = keys.size() > 0 && (keys.size() == choices.length());
        }

        // The resolution.
        if (!Double.isNaN(options.optDouble("resolution"))) {
            // Read after the choices, so a resolution overrides the step of 1 set for labels.
            this.step = options.optDouble("resolution");
        }

        // Show value immediately.
        showValue(valueLabel, minValue);

        // Set the max on the seek bar.
        this.seekBar.setMax((int) (this.maxValue - this.minValue));

        final String sessionValue = JsonArrayUtils.optFirstString(answers);


        if (!TextUtils.isEmpty(sessionValue)) {

            String answer = hasKeys ? sessionValue : sessionValue.toString();

            // A stored key is turned back into its position number so setProgressFrom can place
            // it. A key that isn't found is passed on as is.
            if (hasKeys) {
                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.valueAt(i);
                    if (sessionValue.equals(key)) {
                        answer = Integer.toString(keys.keyAt(i));
                        break;
                    }
                }
            }


            setProgressFrom(this.seekBar, this.valueLabel, answer, this.scale);

        } else {
            // With no stored answer, the snapped first position (or its key) is saved as the
            // default without notifying listeners.
            double snappedValue = snapValue(0);
            String newSessionValue = hasKeys ? keys.get((int) snappedValue) : Double.toString(snappedValue);

            JSONArray newAnswers = new JSONArray();
            newAnswers.put(newSessionValue);
            session.setAnswer(newAnswers);
            session.save();
        }

        // draw notches
        // we need to do this when the layout is ready.
        final AzimovLinearLayout mainLayout = findViewById(ResourceIds.sliderMainLayout);
        // Notches need the final layout size, so they are drawn from sizeChanged.
        mainLayout.setOnSizeChangedListener(this);

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private void updateLabel(int progress) {
                // The value to show.
                final double value;

                if (SliderFeedbackView.this.useLabels) {
                    value = SliderFeedbackView.this.snapValue(progress);
                } else {
                    // BigDecimal.valueOf uses the decimal form of scale, so progress 3 shows 0.15
                    // rather than the double product 0.15000000000000002.
                    BigDecimal scale = BigDecimal.valueOf(SliderFeedbackView.this.scale);
                    value = BigDecimal.valueOf(progress).multiply(scale).doubleValue() + SliderFeedbackView.this.minValue;
                }

                // Show it.
                showValue(valueLabel, value);
            }

            // Only the label follows the thumb. The answer is saved when tracking stops.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Respond to progress change.
                updateLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reset the error.
                setErrorState(false);

                // Get the progress.
                final int progress = seekBar.getProgress();

                // The snapped value is stored and the thumb moved to it, so the bar always rests
                // on a step.
                final double value = SliderFeedbackView.this.snapValue(progress);

                // Use the key if we have keys, the value otherwise.
                final String jsonValue = hasKeys ? keys.get((int) value) : String.valueOf(value);

                // Set the progress.
                setProgressFrom(seekBar, SliderFeedbackView.this.valueLabel, String.valueOf(value), SliderFeedbackView.this.scale);

                // Set the session info - create a json answer array.
                JSONArray answers = new JSONArray();
                // With keys, the key at the snapped int is stored; otherwise the snapped number is
                // stored as text.
                answers.put(jsonValue);
                SliderFeedbackView.this.session.setAnswer(answers);
                SliderFeedbackView.this.session.save();

                // Notify that we have answered.
                notifyListeners(true, SliderFeedbackView.this.session.getAnswer());
            }
        });
    }

    public void setEvent(Event event) {
        // Must be called before bind, which reads the event only for a time range.
        this.event = event;
    }


}
