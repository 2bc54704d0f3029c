/*
 * Connects the local answer store with the proxy API. saveAnswers writes each answer through
 * SurveyDataStore.save. submitAnswers reads the stored answers back, sends them to the proxy and
 * wraps the reply in an AnswersResult. submitAnswers always emits exactly one result, and anything
 * it throws becomes AnswersResult.Error instead of a stream error.
 */
package app.survey4

import app.answers.AnswerLink
import app.core.SyncPrefs
import app.proxy.api.ProxyApiServiceProvider
import app.survey3.AnswerRepository
import app.survey3.AnswersResult
import app.survey3.SurveyAnswer
import com.pritelor.proxy.survey.ProxySurveyAnswersRequest
import io.reactivex.Flowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.rxSingle
import proxy.config.ProxyConfig
import java.io.IOException

/**
 * The survey answers: those given are kept in the answer store, and submitted to the proxy for the
 * signed-in user; a submission the proxy takes is stored as submitted.
 */
class ProxyAnswerRepository(
    private val dataStore: SurveyDataStore,
    private val apiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(authenticated = true),
    private val config: ProxyConfig = ProxyConfig()
) : AnswerRepository {

    /**
     * Sends the stored answers of the survey; with none stored, the result holds no answers.
     */
    override fun submitAnswers(surveyId: String, links: List<AnswerLink>): Flowable<AnswersResult> {
        // The links keep their list order because the store key joins them in order: survey "s1"
        // with links [event:7, session:3] is stored under "s1|event:7|session:3". The same links
        // in another order find nothing.
        val linkedObjects = links.map { SurveyLink(it.type, it.id) }
        // The store read and the request run on the IO dispatcher, and only when the returned
        // Flowable is subscribed.
        return rxSingle(Dispatchers.IO) {
            // With nothing stored for this key, the result is a success with an empty list and no
            // request is sent.
            val answer = dataStore.getAnswer(surveyId, linkedObjects)
                ?: return@rxSingle AnswersResult.Success(emptyList())
            val body = ProxySurveyAnswersRequest(
                surveyId = surveyId,
                links = links.map { ProxySurveyAnswersRequest.Link(it.id, it.type) },
                answers = answer.answers.map { ProxySurveyAnswersRequest.Answer(it.id, it.value) }
            )
            val response = apiServiceProvider.apiService.submitSurveyAnswers(
                config.proxyVersion, config.eventCode, SyncPrefs.getExternalUserId(), SyncPrefs.getExternalToken(), body
            )
            // Success needs both a successful status and a body whose submitted flag is true. A
            // successful reply with no body, or with submitted false, becomes an Error carrying
            // the HTTP code.
            if (response.isSuccessful && response.body()?.data?.submitted == true) {
                // The returned copy is marked submitted, and its answers are as read from the
                // store.
                AnswersResult.Success(listOf(answer.copy(submitted = true)))
            } else {
                AnswersResult.Error(IOException("The survey answers were not taken (HTTP ${response.code()})"))
            }
        }.onErrorReturn { AnswersResult.Error(it) }.toFlowable()
    }

    /**
     * Saves the answers in list order and returns the same list as the result. Each save replaces
     * what is stored for that survey and object list, so a later duplicate wins.
     */
    override fun saveAnswers(answers: List<SurveyAnswer>): Flowable<AnswersResult> =
        Flowable.fromCallable<AnswersResult> {
            answers.forEach(dataStore::save)
            AnswersResult.Success(answers)
        }
}
