/*
 * Builds "category" survey links for a linked object. A session expands to its session categories
 * and an entity to its entity categories, each wrapped as one SurveyLinkDTO. Any other object type
 * gives an observable that completes without emitting.
 */
package app.survey5

import app.survey4.LinkedObjectDTO
import app.survey4.SurveyLinkDTO
import io.reactivex.Observable

class SurveyLinkSource
constructor(
    private val defaultCategoryResolver: CategoryResolver = DatabaseCategoryResolver()
) : SurveyLinkFactory {

    override fun createLink(
        surveyType: String,
        linkedObjectDTO: LinkedObjectDTO
    ): Observable<SurveyLinkDTO> {
        return Observable
            .create<LinkedObjectDTO> { emitter ->
                when (linkedObjectDTO.objectType) {
                    "session" -> resolveSessionCategories(linkedObjectDTO)
                    "entity" -> resolveEntityCategories(linkedObjectDTO)
                    else -> null
                }?.forEach {
                    // Categories stop being emitted after disposal, while completion is always
                    // signalled.
                    if (!emitter.isDisposed) emitter.onNext(it)
                }
                emitter.onComplete()
            }
            .map { SurveyLinkDTO("category", surveyType, it) }
    }

    private fun resolveSessionCategories(linkedObject: LinkedObjectDTO): List<LinkedObjectDTO> {
        // Ids that are not numbers resolve to an empty list instead of throwing.
        val id = linkedObject.id.toLongOrNull()
        return id?.let { defaultCategoryResolver.getSessionCategories(it) } ?: listOf()
    }

    private fun resolveEntityCategories(linkedObject: LinkedObjectDTO): List<LinkedObjectDTO> {
        val id = linkedObject.id.toLongOrNull()
        return id?.let { defaultCategoryResolver.getEntityCategories(it) } ?: listOf()
    }
}
