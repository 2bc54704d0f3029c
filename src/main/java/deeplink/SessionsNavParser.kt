package deeplink

/**
 * Reads the page and day that a sessions link opens.
 */
interface SessionsNavParser : PageParser
