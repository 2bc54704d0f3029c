package lanbemex

/**
 * Hands the indoor map component to search, where the venue sections find it.
 */
class LanbeMexComponentFactory(override val component: LanbeMexComponent) : TelroLinMapCreator
