/*
 * Contract for turning a survey type and a linked object into observable links.
 */
package app.survey5

import app.survey4.SurveyLinkDTO
import app.survey4.SurveyLink

public interface SurveyLinkFactory {

    public fun createLink(surveyType: String, linkedObjectDTO: SurveyLink): io.reactivex.Observable<SurveyLinkDTO>
}
