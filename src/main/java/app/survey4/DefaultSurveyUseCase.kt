package app.survey4

import io.reactivex.Observable
import tc.SurveyDataSource
import tc.SurveyLinkQuery
import tc.SurveyUpdate

/**
 * Reads the surveys of a link from the survey store: the active and visible ones, as one success
 * event (none when the store cannot be read), or an error event.
 */
class DefaultSurveyUseCase(private val dataSource: SurveyDataSource) : SurveyUseCase {

    override fun loadSurveys(link: SurveyLinkDTO, linkedObject: SurveyLink): Observable<SurveySyncEvent> {
        val query = SurveyLinkQuery(
            linkType = link.linkType,
            type = link.surveyType,
            linkParent = link.categoryId,
            target = link.linkedObject
        )
        return dataSource.getSurveys(query)
            .toObservable()
            .map<SurveySyncEvent> { update ->
                val surveys = (update as SurveyUpdate.Surveys).surveys
                SurveySyncEvent.Success(surveys.filter { it.isActive && it.isVisible })
            }
            .onErrorReturn { SurveySyncEvent.Error(it) }
    }
}
