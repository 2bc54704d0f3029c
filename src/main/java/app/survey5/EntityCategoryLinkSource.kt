/*
 * Turns a linked object into survey links of kind "all". An entity expands to one link per root
 * ancestor category, carrying that category's id. Any other object type yields a single link with
 * no category.
 */
package app.survey5

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable

class EntityCategoryLinkSource
constructor(
    private val defaultCategoryResolver: CategoryResolver = DatabaseCategoryResolver()
) : SurveyLinkFactory {

    override fun createLink(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return when {
            linkedObjectDTO.objectType == "entity" ->
                createEntitySurveyLinks(surveyType, linkedObjectDTO)
            else ->
                Observable.just<SurveyLinkDTO>(SurveyLinkDTO("all", surveyType, null))
        }
    }

    private fun createEntitySurveyLinks(surveyType: String, linkedObjectDTO: LinkedObjectDTO): Observable<SurveyLinkDTO> {
        return Observable
            .create<LinkedObjectDTO> { emitter ->
                (if (linkedObjectDTO.objectType == "entity") resolveEntityCategories(linkedObjectDTO) else null)
                    ?.forEach {
                        // Emission stops once disposed, but onComplete is still called.
                        if (!emitter.isDisposed) emitter.onNext(it)
                    }
                emitter.onComplete()
            }
            .map { SurveyLinkDTO("all", surveyType, null, it.id) }
    }

    private fun resolveEntityCategories(linkedObject: LinkedObjectDTO): List<LinkedObjectDTO> {
        // A non-numeric id yields no categories, so the observable completes without links.
        val id = linkedObject.id.toLongOrNull()
        return id?.let { defaultCategoryResolver.getAncestorCategories(it) } ?: listOf()
    }
}
