/*
 * Resolves entity, session and ancestor category links by numeric id.
 */
package app.survey5

import app.survey4.LinkedObjectDTO

interface CategoryResolver {

    fun getEntityCategories(id: Long): List<LinkedObjectDTO>

    fun getSessionCategories(id: Long): List<LinkedObjectDTO>

    fun getAncestorCategories(id: Long): List<LinkedObjectDTO>
}
