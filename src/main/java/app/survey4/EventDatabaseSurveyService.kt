package app.survey4

import io.reactivex.Observable

/**
 * The surveys come with the event database, which the app's sync keeps up to date, so the local
 * surveys need no separate update and no update fails.
 */
class EventDatabaseSurveyService : SurveyService {
    override fun updateLocal(): Observable<SurveySyncEvent.Error> = Observable.empty()
}
