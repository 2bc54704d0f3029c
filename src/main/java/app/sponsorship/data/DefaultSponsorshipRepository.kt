package app.sponsorship.data

import app.sponsorship.local.LocalSponsorshipSource
import app.sponsorship.model.SponsorshipData
import app.data.ResultSource
import app.util.LogUtil
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Default implementation of [SponsorshipRepository].
 */
open class DefaultSponsorshipRepository(
        protected val remoteSource: ResultSource,
        protected val localSource: LocalSponsorshipSource,
        private val coroutineScope: CoroutineScope,
        private val appInfoProvider: AppInfoProvider
) : SponsorshipRepository {

    companion object {
        private const val TAG = "DefaultSponsorshipRepository"
    }

    protected val subject: BehaviorSubject<SponsorshipData> = BehaviorSubject.create()
    /**
     * Timestamp of the last loaded or fetched data; 0 means nothing has loaded yet, so the first
     * remote check always runs.
     */
    protected val lastFetch = AtomicLong(0L)

    private val disposables = CompositeDisposable()

    private val appInfoSubscribed = AtomicBoolean(false)

    /**
     * Starts loading from the [appInfoProvider] updates while the subject holds no data,
     * otherwise checks the remote source.
     *
     * @return an observable of distinct [SponsorshipData]
     */
    override fun observeSponsorships(): Observable<SponsorshipData> {
        if (!subject.hasValue()) {
            if (appInfoSubscribed.compareAndSet(false, true)) {
                disposables.add(
                        appInfoProvider.observeInfo()
                                .distinctUntilChanged<String> { appInfo: AppInfo -> appInfo.eventCode }
                                .subscribe { sendSponsorships() }
                )
            }
        } else {
            checkRemote()
        }

        // Equal consecutive values are dropped, e.g. a remote fetch that stores unchanged
        // sponsorships.
        return subject.distinctUntilChanged()
    }

    /**
     * Checks for updated [SponsorshipData] from remote once the stored fetch time has passed.
     * Stores them to local and emits the new [SponsorshipData].
     */
    protected open fun checkRemote() {
        val lastFetchTime = lastFetch.get()

        // A timestamp later than now suppresses remote fetches until that time has passed.
        if (lastFetchTime < System.currentTimeMillis()) {
            // Failures are only logged; if fetch throws, lastFetch stays unchanged and the next
            // call retries.
            val errorHandler = CoroutineExceptionHandler { _, exception ->
                LogUtil.logDebug(TAG, "Caught exception during background sync: ${exception.message}")
            }
            coroutineScope.launch(errorHandler) {
                remoteSource.fetch()?.let {
                    // This is set before storing, so a failure in store or load still blocks
                    // refetching until the timestamp passes.
                    lastFetch.set(it.timestamp)
                    localSource.store(it)

                    val newSponsorshipData = localSource.load()

                    subject.onNext(newSponsorshipData)
                }
            }
        }
    }

    /**
     * Asynchronously loads the [SponsorshipData] from local and emits to subscribers.
     * Then starts the [checkRemote] to potentially receive new data.
     */
    protected open fun sendSponsorships() {
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            LogUtil.logDebug(TAG, "Caught exception retrieving sponsorships from prefs: ${exception.message}")
        }
        coroutineScope.launch(errorHandler) {
            localSource.load().also {
                // The local timestamp decides whether the checkRemote call below fetches at all.
                lastFetch.set(it.timestamp)
                subject.onNext(it)
                checkRemote()
            }
        }
    }
}
