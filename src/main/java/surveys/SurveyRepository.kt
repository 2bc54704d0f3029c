package surveys

import io.reactivex.Flowable

/**
 * The user's surveys, as a stream that ends once all are read or fails when they cannot be had.
 */
interface SurveyRepository {
    fun getSurveys(): Flowable<SurveyItem>
}
