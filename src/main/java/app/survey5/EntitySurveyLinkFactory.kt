/*
 * Emits exactly one link tagged "entity" that wraps the given survey type and linked object, then
 * completes.
 */
package app.survey5

import app.survey4.SurveyLink
import app.survey4.SurveyLinkDTO

public class EntitySurveyLinkFactory : SurveyLinkFactory {

    override fun createLink(surveyType: String, linkedObjectDTO: SurveyLink): io.reactivex.Observable<SurveyLinkDTO> {
        return io.reactivex.Observable.just(SurveyLinkDTO("entity", surveyType, linkedObjectDTO))
    }
}
