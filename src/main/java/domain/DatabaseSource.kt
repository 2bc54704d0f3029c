package domain

/**
 * The recommendations database source that RecommendationsComponent.createDatabaseSource() gives;
 * no job reads it yet.
 */
interface DatabaseSource
