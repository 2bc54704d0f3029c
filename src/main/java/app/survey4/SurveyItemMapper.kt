/*
 * Converts survey item models, together with any saved answer, into UI state objects.
 * mapSurveyItem accepts only SurveyItem models and passes them to createSurveyState, which picks a
 * state class by the concrete item type. Each state pairs display fields (id, title, options or
 * rating bounds) with a surveyData object. That object carries the survey id, the linked objects,
 * the item id and the saved answer's id and value. Unsupported types give null.
 */
package app.survey4

import app.survey3.Answer
import app.survey3.MultiChoiceAnswer
import app.survey3.RatingAnswer
import app.survey3.TextAnswer
import surveyitems.ChoiceItem
import surveyitems.DropdownItem
import surveyitems.MultiChoiceItem
import surveyitems.RatingItem
import surveyitems.SurveyItem
import surveyitems.SurveyItemModel
import surveyitems.TextItem
import surveydata.ChoiceSurveyData
import surveydata.DropdownSurveyData
import surveydata.MultiChoiceSurveyData
import surveydata.RatingSurveyData
import surveydata.TextSurveyData

open class SurveyItemMapper {

    /**
     * Answers are narrowed with as?, so an answer of the wrong kind leaves the value null, or an
     * empty list for multi-choice, instead of throwing. Choice and dropdown items both read their
     * selection from a TextAnswer.
     */
    private fun createSurveyState(
        surveyId: String,
        linkedObjects: List<SurveyLink>,
        surveyItem: SurveyItem, answer: Answer<*>?
    ): BaseSurveyState<*>? {
      return when(surveyItem) {
          is TextItem -> {
              TextSurveyItemState(
                  id = surveyItem.id,
                  title = surveyItem.title,
                  surveyData =
                      TextSurveyData(
                          surveyId = surveyId,
                          surveyObjects = linkedObjects,
                          id = surveyItem.id,
                          answerId = answer?.id,
                          answer = (answer as? TextAnswer)?.value))
          }
          is ChoiceItem -> {
              ChoiceSurveyItemState(
                  id = surveyItem.id,
                  title = surveyItem.title,
                  options = surveyItem.options.map {
                        // Options are copied one to one as id, value and title, in the item's
                        // order.
                        SurveyOptionItem(
                            id = it.id,
                            value = it.value,
                            title = it.title,
                        )},
                  surveyData =
                      ChoiceSurveyData(
                          surveyId = surveyId,
                          surveyObjects = linkedObjects,
                          id = surveyItem.id,
                          answerId = answer?.id,
                          answer = (answer as? TextAnswer)?.value))
          }
          is MultiChoiceItem -> {
              MultiChoiceSurveyItemState(
                  id = surveyItem.id,
                  title = surveyItem.title,
                  options = surveyItem.options.map {
                      SurveyOptionItem(
                          id = it.id,
                          value = it.value,
                          title = it.title)},
                  surveyData =
                      MultiChoiceSurveyData(
                          surveyId = surveyId,
                          surveyObjects = linkedObjects,
                          id = surveyItem.id,
                          answerId = answer?.id,
                          selectedOptionIds = (answer as? MultiChoiceAnswer)?.value ?: emptyList()))
          }
          is DropdownItem -> {
              DropdownSurveyItemState(
                  id = surveyItem.id,
                  title = surveyItem.title,
                  options = surveyItem.options.map {
                      SurveyOptionItem(
                          id = it.id,
                          value = it.value,
                          title = it.title)},
                  surveyData =
                      DropdownSurveyData(
                          surveyId = surveyId,
                          surveyObjects = linkedObjects,
                          id = surveyItem.id,
                          answerId = answer?.id,
                          selectedOptionId = (answer as? TextAnswer)?.value))
          }
          is RatingItem -> {
              // The arguments after surveyData are positional: minValue, step, maxValue, minLabel,
              // the default and maxLabel. For example, min 1, max 5 and default 7 give 5. A null
              // default stays null, and coerceIn throws if minValue is greater than maxValue.
              RatingSurveyItemState(
                  id = surveyItem.id,
                  title = surveyItem.title,
                  surveyData =
                      RatingSurveyData(
                          surveyId = surveyId,
                          surveyObjects = linkedObjects,
                          id = surveyItem.id,
                          answerId = answer?.id,
                          rating = (answer as? RatingAnswer)?.value),
                  surveyItem.minValue,
                  surveyItem.step,
                  surveyItem.maxValue,
                  surveyItem.minLabel,
                  // the default value is kept inside the rating range
                  surveyItem.defaultValue?.coerceIn(surveyItem.minValue, surveyItem.maxValue),
                  surveyItem.maxLabel,
              )
          }
          else -> null
      }
    }

    /**
     * This open entry point lets subclasses add item types. A model that is not a SurveyItem gives
     * null.
     */
    open fun mapSurveyItem(
        surveyId: String,
        linkedObjects: List<SurveyLink>,
        surveyItem: SurveyItemModel, answer: Answer<*>?): SurveyItemState? = when(surveyItem) {
        is SurveyItem -> createSurveyState(surveyId, linkedObjects, surveyItem, answer)
        else -> null
    }
}
