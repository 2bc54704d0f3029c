/*
 * An unchecked exception that adds no message, cause or fields.
 */
package app.recommendations

class ApiRecommendationException : RuntimeException()
