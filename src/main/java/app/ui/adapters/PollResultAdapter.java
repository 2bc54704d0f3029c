/*
 * Binds live poll cursor rows either as a compact list entry or, when showResults is set, as an
 * answer form or a results view. In list mode the row is clickable, shows the poll button and
 * hides every answer and result view. In results mode, a poll that has been answered or closed
 * gets a bar chart of option percentages, with one data set per poll in its group, above a
 * read-only list of options. An open, unanswered poll gets selectable options and a submit button
 * that reports the chosen indexes to the SelectionListener. The options group is cleared and
 * rebuilt on each bind so that recycled rows start empty.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.config.AppConfig;
import app.data2.LivePoll;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ViewUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovTextView2;
import com.selbero.azimov.view.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PollResultAdapter extends BaseRowAdapter {
    /**
     * Receives the poll id and the zero-based indexes of the checked options, in display order.
     */
    public interface SelectionListener {
        void onSelectionSubmitted(int pollId, List<Integer> options);
    }
    
    /**
     * Switches rows between list mode and answer/result mode; setShowResults changes it for later
     * binds.
     */
    private boolean showResults;
    private final SelectionListener selectionListener;

    /**
     * Multi-answer polls get checkboxes and other polls get an AzimovTextView2. A divider goes
     * before the first option and after each one, so n options leave 2n+1 children in the group.
     */
    private CompoundButton createOptionView(Context context, LivePoll poll, RadioGroup parent, List<String> options, int i) {
        CompoundButton optionView;
        if (poll.isMulti()) {
            optionView = new AzimovCheckBox(context);
        } else {
            optionView = new AzimovTextView2(context);
        }
        // 8 dp of vertical padding, converted to pixels.
        final int padding = AndroidUtils.dipToPixels(8);
        optionView.setPadding(0, padding, 0, padding);
        String optionText = options.get(i);
        optionView.setText(optionText);
        Integer resolvedColor = Theme.ColorBuilder.of(context)
                .setDefaultResource(ColorResIds.pollOptionText)
                .resolveColorOrDefault();
        // When no theme color resolves, the view keeps its default text color.
        if (resolvedColor != null) {
            optionView.setTextColor(resolvedColor);
        }
        if (i == 0) {
            parent.addView(ViewUtil.createDefaultDivider(context, false));
        }
        parent.addView(optionView);
        parent.addView(ViewUtil.createDefaultDivider(context, false));
        return optionView;
    }

    /**
     * Walks the group's children and counts only CompoundButtons, so the dividers don't shift the
     * indexes. Example: a multi poll with options 0 and 2 checked gives [0, 2], and a
     * single-choice poll stops at its first checked option. With nothing checked, nothing happens
     * and the submit button stays visible.
     */
    private void onOptionsSubmitted(RadioGroup parent, LivePoll poll, Button submitBtn, TextView submittedTextView, View view) {
        List<Integer> answers = new ArrayList<>();
        if (parent != null) {
            answers = new ArrayList<>(parent.getChildCount());
            int a = 0;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                View child = parent.getChildAt(i);
                if (child instanceof CompoundButton) {
                    if (((CompoundButton) child).isChecked()) {
                        answers.add(a);
                        if (!poll.isMulti()) break;
                    }
                    ++a;
                }
            }
        }
        if (!answers.isEmpty()) {
            submitBtn.setVisibility(View.GONE);
            if (submittedTextView != null) {
                submittedTextView.setVisibility(View.VISIBLE);
            }
            selectionListener.onSelectionSubmitted(poll.getId(), answers);
        }
    }

    public PollResultAdapter(Context context, boolean showResults, SelectionListener listener) {
        // Starts with no cursor and no row click listener.
        super(context, null, null);
        this.selectionListener = listener;
        this.showResults = showResults;
    }


    private static String formatPercent(float percent) {
        // Rounds to a whole number in the default locale; for example, 42.6 gives "43 %".
        return String.format(Locale.getDefault(), "%.0f %%", percent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        {
            // A single "header" column, bound as the row's detail title.
            final List<String> columns = new ArrayList<>(1);
            columns.add("header");
            bindDetailsWithTitle(context, view, cursor, columns, null, null);
        }

        LivePoll poll = new LivePoll(cursor);
        bindRowTag(view, poll.getId());

        ViewHolder holder = getViewHolder(view);

        // set title
        TextView titleTextView = (TextView) holder.findView(ResourceIds.title);
        if (titleTextView != null) {
            titleTextView.setText(poll.getQuestion());
            // Three lines in list mode, the full question when results are shown.
            if (!showResults) {
                titleTextView.setMaxLines(3);
            } else {
                titleTextView.setMaxLines(Integer.MAX_VALUE);
            }
        }

        TextView scheduleTextView = (TextView)holder.findView(ResourceIds.subtitle);
        if (scheduleTextView != null) {
            String countPart = "";

            // The subtitle is the group number, then the vote count if enabled, each followed by a
            // dash, then the schedule. Example: group 2 with 15 votes gives the group-2 text, the
            // plural text for 15, then the close phrase.
            Integer position = poll.getGroupPosition();

            if (position != null) {
                countPart += context.getString(StringRes.pollGroupNumber, String.valueOf(position)) + " – ";
            }
            int numUsers = poll.getNumUsers();
            if (AppConfig.isPollShowVotesCount()) {
                countPart += context.getResources().getQuantityString(PluralRes.votes, numUsers, numUsers) + " – ";
            }
            scheduleTextView.setText(countPart + formatSchedule(poll));
            // The leading icon differs for answered and unanswered polls.
            scheduleTextView.setCompoundDrawablesWithIntrinsicBounds(Theme.DrawableBuilder.of(context)
                    .setDefaultResource(poll.isAnswersSent() ? DrawableResIds.pollAnswered : DrawableResIds.pollNotAnswered)
                    .build(), null, null, null);
            scheduleTextView.setCompoundDrawablePadding(AndroidUtils.dipToPixels(5));
        }

        // optional button if we don't show the results
        View pollButton = holder.findView(ResourceIds.pollButton);
        View clickTarget = holder.findView(ResourceIds.rowLayout);
        if (showResults) {
            // Answered or closed polls show results; open, unanswered polls show options to vote
            // on.
            boolean showGraphic = poll.isAnswersSent() || poll.isClosed();

            if (showGraphic) {
                bindBarChart(context, poll, holder);
            } else {
                bindRadioOptions(context, poll, holder);
            }

            ViewUtil.setVisibilityIfPresent(pollButton, View.GONE);
            // Remove the clickability from the row.
            if (clickTarget != null) clickTarget.setClickable(false);
        } else {
            ViewUtil.setVisibilityIfPresent(pollButton, View.VISIBLE);
            // Restore the clickability of the row.
            if (clickTarget != null) clickTarget.setClickable(true);
            // Hidden explicitly because a recycled row may still show them from an earlier
            // results-mode bind.
            ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.chart), View.GONE);
            ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.pvalue), View.GONE);
            ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.options), View.GONE);
            ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.submit), View.GONE);
            ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.submitted), View.GONE);
        }

    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutIds.pollRow;
    }



    public String formatSchedule(LivePoll poll) {
        // A poll without a close time stays open, so there is no close time to show.
        if (poll.getTimeClose() == null) {
            return context.getString(StringRes.live_poll_open);
        }
        // A fixed US locale is used for the absolute date pattern given to the relative formatter.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US);
        // Relative text is measured against the close time and limited to days.
        RelativeDateFormatter relativeFormatter = new RelativeDateFormatter.Builder()
                .setDateFormat(sdf)
                .setLimit(RelativeDateFormatter.RelativeUnit.DAYS)
                .setBaseTime(poll.getTimeClose().getTime())
                .build();
        final long now = System.currentTimeMillis();

        int phraseId;
        // Picks the closed or the closes phrase; both take the formatted time as their argument.
        if (poll.isClosed()) {
            phraseId = StringRes.pollClosed;
        } else {
            phraseId = StringRes.pollCloses;
        }
        // Formats the current time relative to the close time set as the base.
        String closeDisplayTime = relativeFormatter.format(now);
        return context.getString(phraseId, closeDisplayTime);
    }

    public void setShowResults(boolean showResults) {
        this.showResults = showResults;
    }

    /**
     * Hides the chart and the p-value, rebuilds the options, then shows either the submitted note
     * when the poll already has answers or an enabled submit button.
     */
    public void bindRadioOptions(Context context, LivePoll poll, ViewHolder holder) {

        ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.chart), View.GONE);
        ViewUtil.setVisibilityIfPresent(holder.findView(ResourceIds.pvalue), View.GONE);
        RadioGroup optionRadioGroup = ((RadioGroup) holder.findView(ResourceIds.options));
        if (optionRadioGroup != null) {
            optionRadioGroup.setVisibility(View.VISIBLE);
            // Clearing before adding stops a recycled row from stacking up option views.
            optionRadioGroup.removeAllViews();
            optionRadioGroup.clearCheck();
        }
        List<String> options = poll.getOptions();
        final int size = options.size();
        for (int i = 0; i < size; ++i) {
            createOptionView(context, poll, optionRadioGroup, options, i);
        }
        Button submitBtn = (Button) holder.findView(ResourceIds.submit);
        TextView submittedTextView = (TextView) holder.findView(ResourceIds.submitted);
        if (!poll.getAnswers().isEmpty()) {
            ViewUtil.setVisibilityIfPresent(submitBtn, View.GONE);
            ViewUtil.setVisibilityIfPresent(submittedTextView, View.VISIBLE);
        } else {
            ViewUtil.setVisibilityIfPresent(submittedTextView, View.GONE);
            if (submitBtn != null) {
                submitBtn.setEnabled(true);
                submitBtn.setVisibility(View.VISIBLE);

                // The listener captures this row's group and poll, so it is set again on every
                // bind.
                submitBtn.setOnClickListener(v
                        -> onOptionsSubmitted(optionRadioGroup, poll, submitBtn, submittedTextView, v)
                );
            }
        }
    }

    /**
     * Draws the results chart and, under it, the options as disabled, lettered entries with the
     * user's answers checked. The submit button and the submitted note are hidden, and nothing
     * else is bound when the layout has no chart.
     */
    public void bindBarChart(Context context, LivePoll poll, ViewHolder holder) {
        // hide button
        View pollButton = holder.findView(ResourceIds.submit);
        if (pollButton != null) {
            pollButton.setVisibility(View.GONE);
        }

        // hide submitted
        View submitted = holder.findView(ResourceIds.submitted);
        if (submitted != null) submitted.setVisibility(View.GONE);

        BarChart chart = (BarChart)holder.findView(ResourceIds.chart);
        if (chart == null) return;
        chart.setVisibility(View.VISIBLE);
        chart.setDescription(null);


        ArrayList<String> xVals = new ArrayList<>();
        // Set alphabetical (ABCD...) options as X values
        List<String> options = poll.getOptions();
        // One letter per option: three options give A, B, C.
        char current = 'A';
        for (int i = 0; i < options.size(); ++i, ++current) {
            xVals.add(Character.toString(current));
        }

        ValueFormatter valueFormatter = value -> formatPercent(value);

        List<LivePoll> groupPolls = poll.getGroupPolls();

        // One data set per poll in the group. The legend and p-value are enabled only with two or
        // more.
        int numRuns = groupPolls.size();
        boolean enablePvalue = numRuns > 1;

        Integer groupPosition = poll.getGroupPosition();

        // Hide the group comparison for the first poll once the second poll has opened
        if (groupPosition != null && groupPosition == 1 && enablePvalue && new Date().after(groupPolls.get(1).getTimeOpen())) {
            enablePvalue = false;
            numRuns = 1;
        }

        // turn off legend if there are no other groups
        chart.getLegend().setEnabled(enablePvalue);

        YAxis leftAxis = chart.getAxisLeft();
        ComponentBase rightAxis = chart.getAxisRight();
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setDrawGridLines(false);
        // The values are percentages, so the axis stops at 100.
        leftAxis.setAxisMaxValue(100);
        rightAxis.setEnabled(false);

        List dataSets = new ArrayList<>();

        for (int i = 0; i < numRuns; ++i) {
            LivePoll thePoll = groupPolls.get(i);

            List<BarEntry> yVals = new ArrayList<>();
            for (int j = 0; j < thePoll.getOptions().size(); ++j) {
                // The share of voters per option, rounded; for example, 7 of 20 gives 35. With
                // zero users, a zero count gives NaN, which Math.round turns into 0.
                int value = Math.round((float) thePoll.getResults().get(j) / (float) thePoll.getNumUsers() * 100);
                yVals.add(new BarEntry(value, j));
            }

            // Data sets are labeled with the group number, counting from 1.
            String label = context.getString(StringRes.pollGroupNumber, String.valueOf(i + 1));

            DataSet<BarEntry> set = new BarDataSet(yVals, label);

            // The color resource is looked up by name, with the group number as suffix. A 0 id
            // leaves the set's color unset.
            final int colorId = ResourceUtils.getIdentifier("color", "sessionlive_poll_color_code_" + (i + 1));
            if (colorId != 0) {
                Integer color = Theme.ColorBuilder.of(context)
                        .setDefaultResource(colorId)
                        .resolveColorOrDefault();

                if (color != null) {
                    set.setColor(color);
                }
            }

            set.setValueFormatter(valueFormatter);
            dataSets.add(set);
        }

        chart.setData(new BarData(xVals, dataSets));

        TextView pvalueView = (TextView) holder.findView(ResourceIds.pvalue);
        if (pvalueView != null) {
            pvalueView.setVisibility(View.GONE);
            if (AppConfig.isPollShowPvalue() && enablePvalue) {
                // Only the first group poll's p-value is shown.
                String formattedPvalue = groupPolls.get(0).getPvalue();
                if (!TextUtils.isEmpty(formattedPvalue)) {
                    pvalueView.setVisibility(View.VISIBLE);
                    pvalueView.setText(this.context.getString(StringRes.pollPvalue, formattedPvalue));
                } else {
                    pvalueView.setVisibility(View.GONE);
                }
            } else {
                pvalueView.setVisibility(View.GONE);
            }
        }

        RadioGroup optionRadioGroup = ((RadioGroup) holder.findView(ResourceIds.options));
        if (optionRadioGroup != null) {
            optionRadioGroup.setVisibility(View.VISIBLE);
            optionRadioGroup.removeAllViews();
            optionRadioGroup.clearCheck();
        }

        // Option labels get the same letters as the chart's X values, for example "B: text".
        char currentOption = 'A';
        final int size = options.size();
        for (int i = 0; i < size; ++i, ++currentOption) {
            CompoundButton option = createOptionView(context, poll, optionRadioGroup, options, i);
            option.setText(String.valueOf(currentOption) + ": " + option.getText());
            if (poll.getAnswers().contains(i)) {
                option.setChecked(true);
            }
            option.setEnabled(false);
        }

        // Animates the bars over 600 ms.
        chart.animateY(600);
    }

}
