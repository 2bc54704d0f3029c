package app.survey5

import app.survey4.SurveyLink
import app.survey4.SurveySyncEvent

/**
 * Contains a method for observing syncing of surveys for a linked object.
 */
public interface SurveyEventProvider {

    /**
     * Emits sync events for the surveys attached to this linked object.
     */
    public fun observeSurveys(linkedObjectDTO: SurveyLink): io.reactivex.Observable<SurveySyncEvent>
}
