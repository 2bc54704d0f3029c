package survey

import android.content.Context

import app.proxy.api.ProxyApi
import app.proxy.api.ProxyApiServiceProvider

import app.proxy.auth.ProxyAttendeeApi

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product

import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import com.pritelor.proxy.websurvey.Survey

import com.selbero.azimov.Controller
import com.selbero.azimov.services.AttendeeService

import app.core.SyncPrefs
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Response

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.proxy2.ProxyException
import app.proxy2.ProxyHttpErrorException

import surveys.SurveyItem
import surveys.SurveyRepository

/**
 * Represents the [SurveyRepository] backed by the survey
 * proxy service.
 */
open class ProxyWebSurveyRepository(

    /**
     * The proxy api service provider.
     */
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),

    /**
     * The coroutine scope.
     */
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
) : SurveyRepository {

    companion object

    /**
     * The unread count observable.
     */
    private val unreadCountSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    /**
     * The unread count.
     */
    val unreadCount: Observable<Int> = unreadCountSubject

    /**
     * The lazy proxy api service.
     */
    private val apiServiceLazy = lazy { proxyApiServiceProvider.apiService }

    /**
     * The event model provider.
     */
    private val eventModelProvider = Product.getInstance().getComponent(AppInfoProvider::class.java)

    /**
     * Gets the proxy api service.
     *
     * @return The [ProxyApi].
     */
    val apiService: ProxyApi
        get() = apiServiceLazy.value

    /**
     * Gets the external user id for the current attendee.
     *
     * @return The user id.
     */
    open val externalUserId: String
        get() = SyncPrefs.getExternalUserId()

    /**
     * Gets the external token for the current attendee.
     *
     * @return The token.
     */
    open val externalToken: String
        get() = SyncPrefs.getExternalToken()

    /**
     * Runs on every call when the attendee service is a ProxyAttendeeApi, even if the event code
     * lookup below fails.
     */
    override fun getSurveys(): Flowable<SurveyItem> {
        (AttendeeService.getInstance() as? ProxyAttendeeApi)?.onCleared()

        // A missing event code yields an error stream without any network call.
        val eventCode = eventModelProvider.createAppInfo().eventCode ?: return Flowable.error(Exception("Event code not found."))

        return Flowable.create({ source ->
            // Fetches the surveys and emits them to the source
            coroutineScope.launch {
                // Only ProxyException and ProxyHttpErrorException are turned into values here; any
                // other exception escapes the coroutine.
                val result =
                    try {
                        apiService.getWebSurvey(
                            eventCode,
                            externalUserId,
                            externalToken
                        )
                    } catch (e: ProxyException) {
                        e
                    } catch (e: ProxyHttpErrorException) {
                        e
                    }
                var unreadCount = 0

                // A caught exception, a non-successful result or a null body all take the error
                // branch.
                if ((result is Response<*>) && result.isSuccessful && result.body() != null) {
                    (result.body() as ProxyWebSurveyResponse?)
                        ?.data
                        ?.surveys
                        ?.map { toSurveyItem(it) }
                        ?.forEach {
                            // Surveys are still counted as unread after cancellation, even though
                            // they are no longer emitted.
                            if (!source.isCancelled) {
                                source.onNext(it)
                            }
                            if (!it.isCompleted) {
                                unreadCount++
                            }
                        }

                    // The timestamp and count are written in two separate edits, each applied
                    // asynchronously.
                    val preferences = Controller.getContext().getSharedPreferences("survey_count", Context.MODE_PRIVATE)
                    preferences.edit().putLong("last_check", System.currentTimeMillis()).apply()
                    preferences.edit().putInt("unreadcount", unreadCount).apply()
                    unreadCountSubject.onNext(unreadCount)
                } else {
                    source.onError(
                        when (result) {
                            is Exception -> result
                            else -> Exception("Failed to retrieve surveys.")
                        }
                    )
                    // On failure the published count is 0, while the stored "unreadcount" keeps
                    // its previous value.
                    unreadCountSubject.onNext(0)
                }

                source.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    private fun toSurveyItem(webSurvey: Survey): SurveyItem {
        // Only the exact lowercase status "completed" counts as completed; any other status is
        // treated as unread.
        return SurveyItem(
            webSurvey.id,
            webSurvey.status == "completed",
            webSurvey.url
        )
    }
}
