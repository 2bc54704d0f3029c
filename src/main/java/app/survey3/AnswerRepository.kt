package app.survey3

import app.answers.AnswerLink
import io.reactivex.Flowable

/**
 * Sends survey answers to the server and stores them locally.
 */
interface AnswerRepository {
    fun submitAnswers(surveyId: String, links: List<AnswerLink>): Flowable<AnswersResult>

    fun saveAnswers(answers: List<SurveyAnswer>): Flowable<AnswersResult>
}
