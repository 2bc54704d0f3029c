package app.recommendations2

import header.HeaderModel

/**
 * Header model provider. This provider does not return view models,
 * just some properties. It is not the job of the provider to return Views.
 */
interface HeaderProvider {
    /**
     * Header content title / description.
     */
    val instructionsTitle: String

    /**
     * Get a header model for a given type.
     * @param type the header type.
     * @return the HeaderModel or null.
     */
    fun getHeader(type: String?): HeaderModel?
}
