/*
 * Submits a survey's answers after first syncing local survey data, as one stream of SubmitResult.
 * Sync errors are gathered into a list and replayed as Error results. Because of concatWith, the
 * remote submit subscribes only after that sync stream completes. If the sync stream itself fails,
 * the submit never runs. The submit rejects an empty answer list, saves the returned answers and
 * turns the first one into an updated DTO.
 */
package app.survey.submit

import app.answers.AnswerLink
import app.survey3.AnswerRepository
import app.survey3.AnswersResult
import app.survey4.SurveyService
import app.survey4.SurveySyncEvent
import io.reactivex.Observable

class SurveySubmitUseCaseImpl(private val updateLocalUseCase: SurveyService, private val answerRepository: AnswerRepository, private val submitDTOTransformer: SubmitDTOTransformer): SurveySubmitUseCase {

    override fun submit(submitSurveyDTO: SubmitDTO): Observable<SubmitResult> {
        // Map Linked Objects to Answer Links
        val answerLinks = submitSurveyDTO.linkedObjects.map { AnswerLink(it.id, it.objectType) }

        // Create the Submit Request
        val submit = answerRepository
            .submitAnswers(submitSurveyDTO.surveyId, answerLinks)
            .toObservable()
            .map(this::ensureNonEmptyAnswers)
            .flatMap { submitForResult(submitSurveyDTO, it) }

        // Update Local and then Proceed to Submit
        return updateLocalUseCase.updateLocal().toList().toObservable().flatMap { list ->
            emitLocalResults(list)
        }.concatWith(
            submit
        )
    }

    /**
     * An empty success becomes an Error. Otherwise buildSuccess would report Success with the
     * unchanged input DTO.
     */
    private fun ensureNonEmptyAnswers(result: AnswersResult): AnswersResult {
        if (result is AnswersResult.Success && result.answers.isEmpty()) {
            return AnswersResult.Error(IllegalStateException("Empty List returned from getAnswers()"))
        }
        return result
    }

    private fun submitForResult(submitSurveyDTO: SubmitDTO, result: AnswersResult): Observable<SubmitResult> {
        return when (result) {
            is AnswersResult.Success -> {
                // Only the first emission of saveAnswers is used. If it completes without
                // emitting, firstOrError raises NoSuchElementException as a stream error rather
                // than a SubmitResult.Error.
                answerRepository.saveAnswers(result.answers)
                    .firstOrError()
                    .map { mapSubmitResult(submitSurveyDTO, it) }
                    .toObservable()
            }
            is AnswersResult.Error -> {
                Observable.just<SubmitResult>(SubmitResult.Error(result.throwable))
            }
        }
    }

    private fun mapSubmitResult(submitSurveyDTO: SubmitDTO, result: AnswersResult): SubmitResult {
        return when (result) {
            is AnswersResult.Success -> {
                buildSuccess(result, submitSurveyDTO)
            }
            is AnswersResult.Error -> {
                SubmitResult.Error(result.throwable)
            }
        }
    }

    /**
     * Sync errors are reported as results but do not stop the submit that follows.
     */
    private fun emitLocalResults(list: List<SurveySyncEvent.Error>): Observable<SubmitResult> {
        return Observable.fromIterable(list).map { it.toErrorResult() }
    }

    private fun SurveySyncEvent.Error.toErrorResult(): SubmitResult {
        return SubmitResult.Error(reason)
    }

    private fun buildSuccess(answers: AnswersResult.Success, dto: SubmitDTO): SubmitResult.Success {
        // The first saved answer supplies the surveyId and submitted flag, and the linked objects
        // carry over. With no answers, the input DTO is returned as is.
        val updatedDTO = answers.answers.firstOrNull()?.let { answer ->
            submitDTOTransformer.createSubmitDTO(answer.surveyId, dto.linkedObjects, answer)
        } ?: dto

        return SubmitResult.Success(updatedDTO)
    }
}
