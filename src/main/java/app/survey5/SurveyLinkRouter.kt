package app.survey5

import app.survey4.SurveyLink
import app.survey4.SurveyLinkDTO
import app.survey4.SurveySyncEvent
import app.survey4.SurveyUseCase
import io.reactivex.Observable

/**
 * Uses [SurveyLinkFactory] instances to create [SurveyLinkDTO] objects for a [SurveyLink]
 * and a [SurveyUseCase] to load the surveys for them.
 */
public class SurveyLinkRouter(
    private val surveyUseCase: SurveyUseCase,
    vararg surveyLinkFactories: SurveyLinkFactory = arrayOf(
        EntitySurveyLinkFactory(),
        SurveyLinkSource(),
        EntityCategoryLinkSource(),
    )
) : SurveyEventProvider {

    private val linkFactories = Observable.fromArray(*surveyLinkFactories)

    /**
     * Every factory receives the same checked type and linked object, and each produced link is
     * loaded separately.
     */
    override fun observeSurveys(linkedObjectDTO: SurveyLink): Observable<SurveySyncEvent> {
        // Only "entity", "event" and "session" are accepted; any other value throws before any
        // factory runs.
        val type = when (linkedObjectDTO.objectType) {
            "entity",
            "event",
            "session" -> linkedObjectDTO.objectType
            else -> throw IllegalArgumentException("Unknown survey type ${linkedObjectDTO.objectType}")
        }

        // Shared between the success and error streams below
        val observable = linkFactories.concatMap { factory ->
            factory.createLink(type, linkedObjectDTO)
        }.concatMap { linkDTO ->
            surveyUseCase.loadSurveys(linkDTO, linkedObjectDTO)
        }.publish(
        ).autoConnect(
            2
        )

        // Collects the surveys of all successful events into a single success event
        val successObservable =
            observable.filter { it is SurveySyncEvent.Success
            }.cast(SurveySyncEvent.Success::class.java
            ).concatMap { success ->
                Observable.fromIterable(success.surveys)
            }.toList(
            ).toObservable(
            ).map { surveyDTO ->
                SurveySyncEvent.Success(surveyDTO)
            }

        // Error events are passed on individually, while successes arrive only as the collected
        // success event built above.
        return Observable.merge(
            successObservable,
            observable.filter { it is SurveySyncEvent.Error }
        )
    }
}
