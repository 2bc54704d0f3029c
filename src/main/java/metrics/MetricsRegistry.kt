package metrics

import analytics.AnalyticsEvent
import analytics.AnalyticsTrackUseCase
import android.content.Context
import app.util.LogUtil
import com.pritelor.core.model.ModelCache
import com.pritelor.core.model.Product

/**
 * The metrics component that the core module registers: while analytics is enabled it records
 * each event, with the user's id (the one set, else the signed-in user's) when user tracking is
 * allowed. Events wait in batches and are
 * written to the app's analytics log when a batch is full or on flush.
 */
open class MetricsRegistry(
    private val context: Context,
    private val product: Product,
    private val modelCache: ModelCache
) : MetricsComponent {

    private val pending = mutableListOf<String>()

    override val analyticsTrackUseCase: AnalyticsTrackUseCase = object : AnalyticsTrackUseCase {
        override fun track(event: AnalyticsEvent) {
            if (!offlineSettings.isEnabled) return
            val userId = offlineSettings.userId
                ?: sessionTracker.getUserDetails()?.id?.toString()?.takeUnless { offlineSettings.isUserTrackingDisabled }
            val params = event.params + ("userId" to userId)
            synchronized(pending) {
                pending.add("${event.name} $params")
                if (pending.size >= BATCH_SIZE) flusher.flush()
            }
        }
    }

    override val sessionTracker = SessionTracker()

    override val flusher: Flusher = Flusher {
        synchronized(pending) {
            pending.forEach { LogUtil.logInfo(TAG, it) }
            pending.clear()
        }
    }

    companion object {
        private const val TAG = "Analytics"
        private const val BATCH_SIZE = 20
    }
}
