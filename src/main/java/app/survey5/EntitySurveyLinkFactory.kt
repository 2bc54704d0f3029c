package app.survey5

import app.survey4.SurveyLink
import app.survey4.SurveyLinkDTO

public class EntitySurveyLinkFactory : SurveyLinkFactory {

    override fun createLink(surveyType: String, linkedObjectDTO: SurveyLink): lt.r_2<SurveyLinkDTO> {
        // Tags every link "entity"; the survey type passes through unchanged.
        return lt.r_2.j0(SurveyLinkDTO("entity", surveyType, linkedObjectDTO))
    }
}
