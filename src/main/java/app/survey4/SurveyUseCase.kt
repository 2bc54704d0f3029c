package app.survey4

import io.reactivex.Observable

/**
 * Loads the stored surveys of one survey link, for the object the link was made for.
 */
interface SurveyUseCase {
    fun loadSurveys(link: SurveyLinkDTO, linkedObject: SurveyLink): Observable<SurveySyncEvent>
}
