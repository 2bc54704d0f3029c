/*
 * Declares a component provider that also exposes a PersonalTimeRepository.
 */
package app.product

import app.components.ComponentProvider
import personaltime.PersonalTimeRepository

interface ProductComponentProvider : ComponentProvider {
    fun getProductServices(): PersonalTimeRepository
}
