/*
 * Drives SurveySubmitUseCaseImpl with a survey service whose updateLocal emits the given sync
 * errors, and an answer repository that records what it is asked to submit and save and replies
 * with fixed results. Each submit is collected into a list so the order of results can be checked:
 * local sync errors come first, then the result that the submit and save replies decide. An empty
 * or failed submit gives a single error and never calls saveAnswers.
 */
package app.survey.submit

import app.answers.AnswerLink
import app.survey3.AnswerRepository
import app.survey3.AnswersResult
import app.survey3.SurveyAnswer
import app.survey4.SurveyLink
import app.survey4.SurveyService
import app.survey4.SurveySyncEvent
import io.reactivex.Flowable
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SurveySubmitUseCaseImplTest {

    private val link = SurveyLink("session", "12")
    private val request = SubmitDTO("survey-1", listOf(link), false)

    private class FakeSurveyService(private val errors: List<SurveySyncEvent.Error>) : SurveyService {
        override fun updateLocal(): Observable<SurveySyncEvent.Error> = Observable.fromIterable(errors)
    }

    private class FakeAnswerRepository(
        private val submitResult: AnswersResult,
        private val saveResult: AnswersResult
    ) : AnswerRepository {
        /**
         * Each stays null until the use case calls the matching method, so a null afterwards means
         * that call never happened.
         */
        var submittedLinks: List<AnswerLink>? = null
        var saved: List<SurveyAnswer>? = null

        override fun submitAnswers(surveyId: String, links: List<AnswerLink>): Flowable<AnswersResult> {
            submittedLinks = links
            return Flowable.just(submitResult)
        }

        override fun saveAnswers(answers: List<SurveyAnswer>): Flowable<AnswersResult> {
            saved = answers
            return Flowable.just(saveResult)
        }
    }

    @Test
    fun localErrorsComeFirstThenTheSavedAnswerDecidesTheSuccess() {
        val syncError = IllegalStateException("sync")
        // The answer's survey id and flag differ from the request's, so the expected Success shows
        // its DTO is built from the saved answer while the links still come from the request.
        val answer = SurveyAnswer("survey-2", emptyList(), true, emptyList())
        val repository = FakeAnswerRepository(AnswersResult.Success(listOf(answer)), AnswersResult.Success(listOf(answer)))
        val useCase = SurveySubmitUseCaseImpl(FakeSurveyService(listOf(SurveySyncEvent.Error(syncError))), repository, SubmitDTOTransformer())

        val results = useCase.submit(request).toList().blockingGet()

        // The request's SurveyLink("session", "12") reaches the repository as AnswerLink("12",
        // "session"), with the two values in swapped order.
        assertEquals(listOf(AnswerLink("12", "session")), repository.submittedLinks)
        assertEquals(listOf(answer), repository.saved)
        assertEquals(
            listOf(SubmitResult.Error(syncError), SubmitResult.Success(SubmitDTO("survey-2", listOf(link), true))),
            results
        )
    }

    @Test
    fun anEmptyOrFailedSubmitIsAnErrorAndNothingIsSaved() {
        val empty = FakeAnswerRepository(AnswersResult.Success(emptyList()), AnswersResult.Success(emptyList()))
        val emptyResults = SurveySubmitUseCaseImpl(FakeSurveyService(emptyList()), empty, SubmitDTOTransformer())
            .submit(request).toList().blockingGet()
        // A submit that succeeds but returns no answers becomes an IllegalStateException error
        // instead of a success.
        assertTrue((emptyResults.single() as SubmitResult.Error).reason is IllegalStateException)
        assertEquals(null, empty.saved)

        val failure = RuntimeException("offline")
        val failed = FakeAnswerRepository(AnswersResult.Error(failure), AnswersResult.Success(emptyList()))
        val failedResults = SurveySubmitUseCaseImpl(FakeSurveyService(emptyList()), failed, SubmitDTOTransformer())
            .submit(request).toList().blockingGet()
        // The repository's own exception is passed through unchanged as the only result.
        assertEquals(listOf(SubmitResult.Error(failure)), failedResults)
        assertEquals(null, failed.saved)
    }
}
