package tc

import io.reactivex.Flowable

/**
 * The stored surveys: loads those that a link query names, and saves surveys with their links.
 */
interface SurveyDataSource {
    fun getSurveys(surveyLink: SurveyLinkQuery): Flowable<SurveyUpdate>

    fun saveSurveys(links: List<SurveyLink>, surveys: List<Survey2>): Flowable<SurveyUpdate>
}
