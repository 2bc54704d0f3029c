/*
 * A plain data holder for ApiRecommendation; as a data class it gets value-based equals, hashCode
 * and copy.
 */
package app.recommendations

import app.model.RecommendationObjectType

data class DefaultApiRecommendation(
    override val objectId: String,
    override val objectType: RecommendationObjectType,
    override val recommendationType: String,
    override val recommendationPhrase: String?,
    override val recommendationSerials: Collection<String>?
) : ApiRecommendation
