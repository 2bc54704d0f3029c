/*
 * Renders a flat list of survey rows as vertical LinearLayouts built in code, and rebuilds each
 * row's views on every bind. Input widgets push answers into one PublishSubject and the submit
 * button pushes a result into another; answersIntent and submitIntent expose them. updateItems
 * replaces the whole list and redraws it, so the widgets show the answers carried by the newest
 * items.
 */
package app.survey

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.model.SurveyAnswer
import app.survey.model.SurveyItem
import app.survey.model.SurveyResult
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The rows of the survey screen: a survey's title, a question with the input of its kind (a text
 * field, one choice, several choices or a rating), and the submit button. Each answer the user
 * gives and each submit are handed on as intents.
 */
class SurveyAdapter : RecyclerView.Adapter<SurveyAdapter.RowHolder>() {

    private val items = mutableListOf<SurveyItem>()
    /**
     * A PublishSubject emits only to its current subscribers, so answers or submits made while
     * nobody observes are not delivered later.
     */
    private val answers = PublishSubject.create<SurveyAnswer<*>>()
    private val submits = PublishSubject.create<SurveyResult>()

    fun answersIntent(): Observable<SurveyAnswer<*>> = answers

    fun submitIntent(): Observable<SurveyResult> = submits

    fun updateItems(newItems: List<SurveyItem>) {
        items.clear()
        items.addAll(newItems)
        // No diffing is done, so every row is rebound after a change.
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Converts 16 dp to pixels, for example 48 px at density 3. The vertical padding is half
        // of that value.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding / 2, padding, padding / 2)
        return RowHolder(row)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = holder.row
        // Holders are shared by every row kind, so the old views must be removed before the new
        // ones are added.
        row.removeAllViews()
        when (val item = items[position]) {
            is SurveyItem.Header -> {
                row.addView(text(row, item.title, android.R.style.TextAppearance_Medium))
                item.status?.let { row.addView(text(row, it, android.R.style.TextAppearance_Small)) }
            }
            is SurveyItem.Question -> bindQuestion(row, item)
            is SurveyItem.Submit -> {
                val button = Button(row.context)
                button.text = item.label
                button.isEnabled = item.enabled
                // Only the survey and its linked objects are sent, because each answer has already
                // been emitted on its own.
                button.setOnClickListener { submits.onNext(SurveyResult(item.surveyId, item.linkedObjects)) }
                row.addView(button)
            }
        }
    }

    private fun bindQuestion(row: LinearLayout, item: SurveyItem.Question) {
        val question = item.question
        row.addView(text(row, question.title, android.R.style.TextAppearance_Small))
        question.subtitle?.takeIf { it.isNotEmpty() }?.let { row.addView(text(row, it, android.R.style.TextAppearance_Small)) }

        // Each answer is tagged with the survey, the linked objects and the question id, which
        // saveAnswer in the presenter uses as its key.
        fun answer(value: Any?) = answers.onNext(SurveyAnswer(item.surveyId, item.linkedObjects, question.id, value))

        val input: View = when (question.type) {
            "choice" -> RadioGroup(row.context).apply {
                question.options.forEach { option ->
                    val radio = RadioButton(context)
                    // RadioGroup tracks its checked button by id, so each radio needs its own id
                    // for the group to keep only one checked.
                    radio.id = View.generateViewId()
                    radio.text = option.title
                    // The initial check is set before the listener is attached, so showing a
                    // stored answer emits nothing.
                    radio.isChecked = option.value == item.answer
                    radio.setOnCheckedChangeListener { _, checked -> if (checked) answer(option.value) }
                    addView(radio)
                }
            }
            "multichoice" -> LinearLayout(row.context).apply {
                orientation = LinearLayout.VERTICAL
                // The selection starts from the stored list, with each value turned into a string,
                // and is updated in place on each toggle.
                val picked = (item.answer as? List<*>).orEmpty().map { it.toString() }.toMutableSet()
                question.options.forEach { option ->
                    val box = CheckBox(context)
                    box.text = option.title
                    box.isChecked = option.value in picked
                    box.setOnCheckedChangeListener { _, checked ->
                        if (checked) picked.add(option.value) else picked.remove(option.value)
                        // The answer is the whole selection in option order. For example, with
                        // options a, b and c, checking c and then a gives [a, c].
                        answer(question.options.map { it.value }.filter { it in picked })
                    }
                    addView(box)
                }
            }
            "rating" -> RatingBar(row.context).apply {
                numStars = 5
                stepSize = 1f
                rating = (item.answer as? Number)?.toFloat() ?: 0f
                // Only changes made by the user emit. With a step size of 1 the value is a whole
                // number of stars, up to 5.
                setOnRatingBarChangeListener { _, value, fromUser -> if (fromUser) answer(value.toInt()) }
            }
            else -> EditText(row.context).apply {
                // The text is set before the watcher is added, so filling in a stored answer does
                // not emit it again.
                setText(item.answer?.toString())
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                    override fun afterTextChanged(s: Editable?) {
                        // A field that has been emptied sends null rather than an empty string.
                        answer(s?.toString()?.takeIf { it.isNotEmpty() })
                    }
                })
            }
        }
        // This is applied recursively so that the radio buttons and check boxes inside a group are
        // disabled too, and not only their container.
        setEnabled(input, item.editable)
        row.addView(input)
    }

    private fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) setEnabled(view.getChildAt(i), enabled)
        }
    }

    private fun text(row: LinearLayout, value: String?, style: Int): TextView {
        val view = TextView(row.context)
        view.setTextAppearance(style)
        view.text = value
        return view
    }

    class RowHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row)
}
