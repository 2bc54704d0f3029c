package app.survey5

import app.survey4.SurveyLink
import app.survey4.SurveyLinkDTO
import app.survey4.SurveySyncEvent
import app.survey4.SurveyUseCase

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

    private val linkFactories = lt.r_2.e0(*surveyLinkFactories)

    /**
     * Every factory receives the same checked type and linked object, and each produced link is
     * loaded separately.
     */
    override fun observeSurveys(linkedObjectDTO: SurveyLink): lt.r_2<SurveySyncEvent> {
        // Only "entity", "event" and "session" are accepted; any other value throws before any
        // factory runs.
        val type = when (linkedObjectDTO.b()) {
            "entity",
            "event",
            "session" -> linkedObjectDTO.b()
            else -> throw IllegalArgumentException("Unknown survey type ${linkedObjectDTO.b()}")
        }

        // Shared between the success and error streams below
        val observable = linkFactories.z { factory ->
            factory.createLink(type, linkedObjectDTO)
        }.z { linkDTO ->
            surveyUseCase.a(linkDTO, tu.p_2.b(linkedObjectDTO))
        }.A0(
        ).j1(
            2
        )

        // Collects the surveys of all successful events into a single success event
        val successObservable =
            observable.S(st.i_2 { it is SurveySyncEvent.Success }
            ).l(SurveySyncEvent.Success::class.java
            ).z { success ->
                lt.r_2.f0(success.a())
            }.b1(
            ).z(
            ).l0 { surveyDTO ->
                SurveySyncEvent.Success(surveyDTO)
            }

        // Error events are passed on individually, while successes arrive only as the collected
        // success event built above.
        return lt.r_2.n0(
            successObservable,
            observable.S(st.i_2 { it is SurveySyncEvent.Error })
        )
    }
}
