/*
 * Describes one recommended object by type and id, with an optional phrase and serials.
 */
package app.recommendations

import app.model.RecommendationObjectType

interface ApiRecommendation {
    val recommendationType: String
    val objectType: RecommendationObjectType
    val objectId: String
    val recommendationSerials: Collection<String>?
    val recommendationPhrase: String?
}
