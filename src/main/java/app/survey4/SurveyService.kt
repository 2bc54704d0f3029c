package app.survey4

import io.reactivex.Observable

/**
 * Brings the locally stored surveys up to date, emitting one event for each failure.
 */
interface SurveyService {
    fun updateLocal(): Observable<SurveySyncEvent.Error>
}
