/*
 * Builds a dropdown whose first entry is a disabled prompt, taken from the question hint or from a
 * default string when the hint is empty, followed by one entry for each object in the "choices"
 * option. The first stored answer is compared with each choice's key to preselect that choice; if
 * none matches, the prompt stays selected. Picking an enabled entry replaces the session answer
 * with a one-element array holding its key, saves it and notifies listeners. Picking the prompt
 * only clears the error state. OptionItem pairs a key with its display text and a disabled flag,
 * and ItemAdapter draws disabled entries in grey.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data2.FeedbackAnswer;
import app.res.StringRes;
import app.util.JsonArrayUtils;

import com.selbero.azimov.model.FeedbackQuestion;

public class SpinnerFeedbackView extends BaseQuestionView {

  private Spinner     spinner;
  private String      label;
  private JSONArray   choices;

  public SpinnerFeedbackView(Context context) {
    super(context);
  }

  @Override
  public boolean isAnswered() {
    // Position 0 is always the prompt, so only a real choice counts as answered.
    return (this.spinner.getSelectedItemPosition() > 0);
  }

  @Override
  public void bind(FeedbackQuestion question,
      FeedbackAnswer session,
      JSONArray answers) {

    super.bind(question, session, answers);

    // Create the spinner.
    this.spinner = new Spinner(this.getContext());
    this.spinner.setBackgroundResource(android.R.drawable.btn_dropdown);
    addView(this.spinner);

    // Parse the choices.
    JSONObject options = question.getOptionsJson();
    this.choices = options.optJSONArray("choices");

    // The hint is used as the first (disabled) item.
    this.label = question.getHint();

    if (TextUtils.isEmpty(this.label)) {
      this.label = getContext().getString(StringRes.selectPrompt);
    }
    // add all items to the spinner.
    final int len = this.choices.length();
    final List<OptionItem> items = new ArrayList<OptionItem>(this.choices.length() + 1);

    // Add the label first.
    OptionItem labelItem = new OptionItem("0", label, true);
    items.add(labelItem);

    // Choice i sits at adapter position i + 1, after the prompt. If no key matches, selection
    // stays 0, the prompt; with duplicate keys, the last match is selected.
    int selection = 0;
    // get the selected.
    String selectedChoice = JsonArrayUtils.optFirstString(answers);

    for (int i = 0; i < len; i++) {
      final JSONObject choiceObject = this.choices.optJSONObject(i);
      final String value = choiceObject.optString("key");
      final String name = choiceObject.optString("name");

      // value is taken from optString and is not null, so calling equals on it is fine even when
      // there is no stored answer and selectedChoice is null.
      if (value.equals(selectedChoice)) {
        // if this is the selected item.
        selection = i + 1;
      }
      items.add(new OptionItem(value, name));
    }
    // create an adapter.
    ItemAdapter adapter = new ItemAdapter(this.getContext(), items);
    this.spinner.setAdapter(adapter);
    this.spinner.setSelection(selection);

    this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

        // Reset errors.
        SpinnerFeedbackView.this.setErrorState(false);

        // Get the item.
        OptionItem item = (OptionItem) parent.getAdapter().getItem(pos);

        // The disabled check keeps the prompt from being saved as an answer; selecting it still
        // clears the error above.
        if (!item.disabled) {
          // The key is stored, not the displayed name, so bind can match it against "key" on the
          // next bind.
          final String selected = item.key;
          JSONArray answers = new JSONArray();
          answers.put(selected);

          SpinnerFeedbackView.this.session.setAnswer(answers);
          SpinnerFeedbackView.this.session.save();

          // Notify that we have answered.
          notifyListeners(true, SpinnerFeedbackView.this.session.getAnswer());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  // MARK: Item

  private class OptionItem {

    String  key;
    String  text;
    boolean disabled;

    @Override
    public String toString() {
      // ArrayAdapter's default item views show toString, so this is the visible text.
      return text;
    }

    private OptionItem(String key, String text) {
      super();
      this.key = key;
      this.text = text;
      this.disabled = false;
    }

    private OptionItem(String key, String text, boolean disabled) {
      super();
      this.key = key;
      this.text = text;
      this.disabled = disabled;
    }
  }

  private class ItemAdapter extends ArrayAdapter<OptionItem> {

    public ItemAdapter(Context context, List<OptionItem> list) {
      super(context, android.R.layout.simple_spinner_item, list);

      setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void styleItem(int position, View view) {

      OptionItem item = getItem(position);

      TextView tv = view.findViewById(android.R.id.text1);
      // Grey marks the disabled prompt and black marks real choices. Both the closed spinner and
      // the dropdown rows pass through here, so the prompt also shows grey while it is the
      // selection.
      tv.setTextColor(item.disabled ? Color.GRAY : Color.BLACK);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View view = super.getDropDownView(position, convertView, parent);
      styleItem(position, view);
      return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      styleItem(position, view);
      return view;
    }
  }
}
