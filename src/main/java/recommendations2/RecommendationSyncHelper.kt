/*
 * Runs the recommendations schedule use case once per sync call with a new SyncRequest, then logs
 * success or failure. sync looks up RecommendationsComponent through Product.getInstance(),
 * subscribes and observes on the io scheduler, and drops the returned disposable, so a started
 * sync is not cancelled from here.
 */
package recommendations2

import android.annotation.SuppressLint
import com.pritelor.core.model.Product
import domain.SyncRequest
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import app.util.LogUtil

class RecommendationSyncHelper {

    private fun onSyncSuccess() {
        LogUtil.logDebug("RecommendationSyncHelper", "syncRecommendations: SUCCESS")
    }

    private fun onSyncError(e: Throwable) {
        LogUtil.logDebug("RecommendationSyncHelper", "syncRecommendations: ERROR: $e")
        // A composite error is also logged once per inner exception, together with its index.
        if (e is CompositeException) {
            e.exceptions.forEachIndexed { i, throwable ->
                LogUtil.logDebug("RecommendationSyncHelper", "    exception $i: $throwable")
            }
        }
    }

    @SuppressLint("CheckResult")
    fun sync() {
        Product.getInstance().getAppComponent(RecommendationsComponent::class.java)
            .createScheduleUseCase()
            .execute(SyncRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    onSyncSuccess()
                },
                {
                    onSyncError(it)
                }
            )
    }
}
