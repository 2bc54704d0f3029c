package domain

import io.reactivex.Completable

/**
 * Syncs the recommendations of every configured source.
 */
interface ScheduleUseCase {
    fun execute(request: SyncRequest): Completable
}
